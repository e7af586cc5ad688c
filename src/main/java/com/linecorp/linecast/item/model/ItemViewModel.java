/*
 * Common contract for item view models: each exposes the item metadata it wraps.
 */
package com.linecorp.linecast.item.model;

import com.linecorp.linecast.apiclient.p7model.ItemMetaView;

public interface ItemViewModel {
    ItemMetaView getItemMetaView();
}
