/*
 * Message-board list row that shows either a load-more button or a progress spinner, depending on
 * the loading flag. The button label is show previous or show more, chosen by showPrevious.
 * Clicking the button passes a TOGGLE LoadMoreEvent naming this item to eventBus.d. A collapsed
 * row is instead shrunk to zero size. The item also holds the ReplyViewContainer and MessageItem
 * passed to create.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.messageboard.model.ReplyViewContainer;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RecyclerItemViewMarker(layoutId = R.layout.item_load_more_text, holderClass = LoadMoreTextItem.LocalViewHolder.class)
public final class LoadMoreTextItem implements MessageActionDialog, ItemView {
    MessageItem message;
    boolean loading;
    boolean showPrevious;
    private boolean collapsed;
    ReplyViewContainer container;
    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        // The holder must be the LocalViewHolder named in ListItemBinding, or the cast throws.
        LocalViewHolder holder = (LocalViewHolder) viewHolder;
        if (collapsed) {
            applyVisibility(holder, false);
            // Returning early leaves the label, listener and spinner state on a recycled view as
            // they were.
            return;
        }
        applyVisibility(holder, true);
        if (showPrevious) {
            holder.loadMoreButton.setText(R.string.liveglobal_chat_button_showprevious);
        } else {
            holder.loadMoreButton.setText(R.string.liveglobal_chat_button_showmore);
        }
        // A new listener is set on every visible bind, replacing any left by an earlier item on a
        // recycled view.
        holder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                eventBus.post(new LoadMoreEvent(LoadMoreEvent.ActionType.TOGGLE, LoadMoreTextItem.this));
            }
        });

        // The loading flag swaps the two views. While loading is true the button is gone and
        // cannot be clicked, so no second TOGGLE can be sent until loading is cleared and the row
        // is bound again.
        if (loading) {
            holder.loadMoreButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.loadMoreButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Private, so items are made through create, which passes its arguments straight through.
     */
    private LoadMoreTextItem(ReplyViewContainer container, MessageItem message, boolean showPrevious, EventBus eventBus) {
        this.container = container;
        this.message = message;
        this.showPrevious = showPrevious;
        this.eventBus = eventBus;
    }

    public static LoadMoreTextItem create(ReplyViewContainer container, MessageItem message, boolean showPrevious, EventBus eventBus) {
        return new LoadMoreTextItem(container, message, showPrevious, eventBus);
    }

    @Override
    public final boolean isDismissable() {
        // The same collapsed flag that bindViewHolder checks; dismiss resets it to false.
        return collapsed;
    }

    @Override
    public final void dismiss() {
        collapsed = false;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.btn_load_more)
        TextView loadMoreButton;

        @Bind(R.id.progress)
        ProgressBar progressBar;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static final class LoadMoreEvent {
        @IntDef({ActionType.TOGGLE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActionType {
            int TOGGLE = 1;
        }

        public final int type;
        /**
         * Package-private, so only code in this package can read which item raised the event.
         */
        final LoadMoreTextItem owner;

        LoadMoreEvent(@ActionType int type, LoadMoreTextItem owner) {
            this.type = type;
            this.owner = owner;
        }
    }

    // a hidden item keeps its row but collapses it to zero size
    private static void applyVisibility(LocalViewHolder holder, boolean visible) {
        // The cast assumes RecyclerView.LayoutParams; setLayoutParams at the end applies the new
        // size to the view.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (visible) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            layoutParams.width = 0;
            layoutParams.height = 0;
            holder.itemView.setVisibility(View.GONE);
        }
        holder.itemView.setLayoutParams(layoutParams);
    }
}
