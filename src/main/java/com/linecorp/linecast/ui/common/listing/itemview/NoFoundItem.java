/*
 * Shows a single text message as a list item: the string resource id given to the constructor is
 * resolved and set on the holder's text view at each bind.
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

@RecyclerItemViewMarker(
        layoutId = R.layout.item_nofound_stream,
        holderClass = NoFoundItem.LocalViewHolder.class
)
public final class NoFoundItem implements ItemView {

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_stream_title) TextView tvStreamTitle;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Must be a string resource id; getString throws for an id that does not exist.
     */
    private int messageResId;

    public NoFoundItem(int messageResId) {
        this.messageResId = messageResId;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder holderM = (LocalViewHolder) holder;
        // The text is resolved through the view's own resources on each bind, so it follows the
        // current configuration, such as the language.
        holderM.tvStreamTitle.setText(holderM.tvStreamTitle.getResources().getString(messageResId));
    }
}
