/*
 * Holds one user item row: either item metadata, the user's item and attached data, or only an
 * item type, depending on the constructor used; fields that constructor skips stay null.
 */
package com.linecorp.linecast.ui.userpage;

import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.UserItemView;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;

public final class UserItemEntry {
    public ItemMetaView meta;
    public UserItemView userItem;
    public ItemType itemType;
    public Object data;

    public UserItemEntry(ItemMetaView meta, UserItemView userItem, Object data) {
        this.meta = meta;
        this.userItem = userItem;
        this.data = data;
    }

    public UserItemEntry(ItemType itemType) {
        this.itemType = itemType;
    }
}
