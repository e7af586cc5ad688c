/*
 * Shows one line of text in a list row and lets an optional TextStyler restyle the TextView on
 * every bind. On tap, it passes a ClickEvent of type CLICK to listener.d when a listener is set.
 * Instances come only from create, since the constructor is private.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_simple_text, holderClass = SimpleTextItem.LocalViewHolder.class)
public final class SimpleTextItem implements ItemView {
    @Nullable
    public TextStyler styler;
    @NonNull
    private String title;
    @Nullable
    EventBus listener;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder holder = (LocalViewHolder) viewHolder;
        holder.titleView.setText(title);
        // The styler runs after setText, so it sees the title already in place.
        if (styler != null) {
            styler.decorate(holder.titleView);
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.post(new SimpleTextItem.ClickEvent(SimpleTextItem.ClickEvent.ClickType.CLICK));
                }
            }
        });
    }

    private SimpleTextItem(@NonNull String title, @Nullable EventBus listener) {
        this.title = title;
        this.listener = listener;
    }

    public static SimpleTextItem create(@NonNull String title, @Nullable EventBus listener) {
        return new SimpleTextItem(title, listener);
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        /**
         * The title id comes from the androidx.media R class, not the app's own.
         */
        @Bind(androidx.media.R.id.title)TextView titleView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * type holds one of the ClickType int constants; only CLICK exists.
     */
    public static final class ClickEvent {
        public final int type;

        ClickEvent(int type) {
            this.type = type;
        }

        public static final class ClickType {
            public static final int CLICK = 1;

            /**
             * The protected constructor leaves ClickType as a holder for constants.
             */
            protected ClickType() {
            }
        }
    }

    /**
     * Hook for callers to style the title TextView each time the row is bound.
     */
    public interface TextStyler {
        void decorate(TextView v);
    }
}
