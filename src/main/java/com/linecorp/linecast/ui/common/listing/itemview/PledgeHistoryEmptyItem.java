/*
 * Supplies the list row for an empty pledge history: the marker annotation ties this item to its
 * layout and to a holder that only wraps the inflated view.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

@RecyclerItemViewMarker(
        layoutId = R.layout.item_pledge_history_empty_fan,
        holderClass = PledgeHistoryEmptyItem.EmptyViewHolder.class
)
public final class PledgeHistoryEmptyItem implements ItemView {
    /**
     * Nothing on the holder is changed, so the empty-history layout appears exactly as inflated.
     */
    @Override
    public void bind(final RecyclerView.ViewHolder holder) {

    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(final View view) {
            super(view);
        }
    }
}
