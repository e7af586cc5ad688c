/*
 * List entry that fills a view holder of type T when bound.
 */
package com.linecorp.linecast.ui.common.listing;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemView<T extends RecyclerView.ViewHolder> {

    void bind(T holder);
}
