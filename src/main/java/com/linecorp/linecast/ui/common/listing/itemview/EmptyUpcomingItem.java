/*
 * Shows a fixed empty-state message in an upcoming list; it holds no state, so every instance
 * binds the same way.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_empty_upcoming, holderClass = EmptyUpcomingItem.LocalViewHolder.class)
public final class EmptyUpcomingItem implements ItemView {

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        // Set visible on each bind so the layout shows whatever visibility the holder was left in.
        localViewHolder.emptyLayout.setVisibility(View.VISIBLE);
        // The text comes from the application singleton's resources rather than the view's
        // context, so LineCastApp must already be initialised.
        localViewHolder.empty_message.setText(LineCastApp.getInstance().getResources().getString(R.string.liveglobal_channelprofile_desc_upcomingempty));
    }


    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.Empty_layout)
        RelativeLayout emptyLayout;

        @Bind(R.id.empty_text)
        TextView empty_message;


        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
