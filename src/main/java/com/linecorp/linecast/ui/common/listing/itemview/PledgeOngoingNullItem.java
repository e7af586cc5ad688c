/*
 * Fills the row shown when an ongoing pledge has no contributions. It picks one of two string
 * resources depending on whether the viewer is the streamer. The constructor sets the flag once
 * and bind only reads it, so a given item always shows the same text.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_ongoing_null, holderClass = PledgeOngoingNullItem.LocalViewHolder.class)
public final class PledgeOngoingNullItem implements ItemView {

    private boolean streamer;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // true picks the streamer wording and false the viewer wording. setText with a resource id
        // resolves the string through the view's context.
        if (streamer) {
            viewHolder.textViewNull.setText(R.string.liveglobal_mission_desc_nocontributionstreamer);
        } else {
            viewHolder.textViewNull.setText(R.string.liveglobal_mission_desc_nocontributionviewer);
        }
    }

    public PledgeOngoingNullItem(boolean streamer) {
        this.streamer = streamer;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_null)
        TextView textViewNull;

        public LocalViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
