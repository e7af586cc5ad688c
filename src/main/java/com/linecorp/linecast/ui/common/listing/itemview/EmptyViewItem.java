/*
 * Displays a text row whose height is set in dp, 65 by default. Instances come from create;
 * setText and setHeight only change fields, and the changes take effect at the next bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_empty, holderClass = EmptyViewItem.LocalViewHolder.class)
public final class EmptyViewItem implements ItemView {
    private String text;
    /**
     * Height in dp, converted to pixels at bind; it is public, so callers can also set it
     * directly.
     */
    public int height = 65;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        localViewHolder.emptyView.setText(text);

        // The item view must already have layout params; reassigning them with setLayoutParams
        // makes the new height take effect.
        ViewGroup.LayoutParams layoutParams = localViewHolder.itemView.getLayoutParams();
        layoutParams.height = UiUtil.dipToPixels(height);
        localViewHolder.itemView.setLayoutParams(layoutParams);
    }

    private EmptyViewItem(String text) {
        this.text = text;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static EmptyViewItem create(@NonNull String text) {
        return new EmptyViewItem(text);
    }

    public final void setText(String text) {
        this.text = text;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.empty_view)
        TextView emptyView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
