/*
 * A section header row in the pledge list that shows a label and, if asked, a divider line. The
 * constructor fixes both values. bind writes the label and sets the divider to VISIBLE or GONE,
 * resetting it on each recycled view.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_separator, holderClass = PledgeListStateSeparatorItem.LocalViewHolder.class)
public final class PledgeListStateSeparatorItem implements ItemView {
    /**
     * The true default never survives, because the constructor always overwrites showDivider with
     * its argument.
     */
    String text; Boolean showDivider = true;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        localViewHolder.textView.setText(text);
        // showDivider is unboxed here, so a null passed to the constructor throws
        // NullPointerException on bind.
        localViewHolder.dividerLine.setVisibility(showDivider?View.VISIBLE:View.GONE);
    }

    /**
     * text may be any string; it goes straight to setText on each bind.
     */
    public PledgeListStateSeparatorItem(String text, Boolean showDivider) {
        this.text = text;
        this.showDivider = showDivider;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(androidx.media.R.id.text) AppCompatTextView textView;
        @Bind(R.id.divider) View dividerLine;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
