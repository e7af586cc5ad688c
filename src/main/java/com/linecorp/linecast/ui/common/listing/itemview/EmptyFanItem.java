/*
 * Fills a list slot with the fixed item_pledge_history_empty_fan layout. Binding sets nothing,
 * because the row carries no data, and its holder only wraps the inflated view.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.ListItemBinding;
import com.linecorp.live.R;

@ListItemBinding(layout = R.layout.item_pledge_history_empty_fan,
        viewHolder = EmptyFanItem.EmptyViewHolder.class)
public final class EmptyFanItem implements ListItem {

    /**
     * Empty because the row shows only what its layout already holds.
     */
    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
