/*
 * Fills a list slot with the fixed item_pledge_history_empty_fan layout. Binding sets nothing,
 * because the row carries no data, and its holder only wraps the inflated view.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_history_empty_fan,
        holderClass = EmptyFanItem.EmptyViewHolder.class)
public final class EmptyFanItem implements ItemView {

    /**
     * Empty because the row shows only what its layout already holds.
     */
    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
