/*
 * A list row shown when there are no pledges to list. RecyclerItemViewMarker ties it to the
 * item_pledge_empty layout and its holder. The constructor fixes one flag, and bind uses it to
 * choose which of two message strings the holder's single text view shows.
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

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_empty, holderClass = PledgeListEmptyItem.LocalViewHolder.class)
public final class PledgeListEmptyItem implements ItemView {
    boolean noMissions;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        // The holder must be the LocalViewHolder named in the marker; any other holder type throws
        // ClassCastException here.
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        if (noMissions) {
            localViewHolder.text.setText(R.string.liveglobal_missions_desc_nomissions);
        } else {
            localViewHolder.text.setText(R.string.liveglobal_userpage_desc_nomissionsinprogress);
        }
    }

    public PledgeListEmptyItem(boolean noMissions) {
        this.noMissions = noMissions;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(androidx.media.R.id.text) AppCompatTextView text;

        public LocalViewHolder(View view) {
            super(view);
            // ButterKnife fills text from the view's id; bind relies on text being non-null, so
            // the holder must come through this constructor.
            ButterKnife.bind(this, view);
        }
    }
}
