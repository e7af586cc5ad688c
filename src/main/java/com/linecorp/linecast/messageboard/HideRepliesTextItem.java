/*
 * Message-board list row tied to a MessageItem. When collapsed, binding shrinks the row to
 * nothing. Otherwise binding shows the row and wires its button to pass a TOGGLE HideRepliesEvent
 * carrying this item to eventBus.d. ListItemBinding names the layout and the holder class that
 * bindViewHolder casts to.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RecyclerItemViewMarker(layoutId = R.layout.item_hide_replies_text, holderClass = HideRepliesTextItem.LocalViewHolder.class)
public final class HideRepliesTextItem implements
        MessageActionDialog,
        ItemView {
    MessageItem message;
    private boolean collapsed;
    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        // The holder must be the LocalViewHolder named in ListItemBinding; any other type throws
        // ClassCastException here.
        LocalViewHolder holder = (LocalViewHolder) viewHolder;
        if (collapsed) {
            applyVisibility(holder, false);
        } else {
            applyVisibility(holder, true);
            // The listener is set only on the visible path, so a recycled view bound while
            // collapsed keeps whatever listener it had last.
            holder.hideRepliesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    eventBus.post(new HideRepliesEvent(HideRepliesEvent.ActionType.TOGGLE, HideRepliesTextItem.this));
                }
            });
        }
    }

    HideRepliesTextItem(MessageItem message, EventBus eventBus) {
        this.message = message;
        this.eventBus = eventBus;
    }

    @Override
    public final boolean isDismissable() {
        // Reports the collapsed flag; dismiss clears it, so the next bind shows the row again.
        return collapsed;
    }

    @Override
    public final void dismiss() {
        collapsed = false;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.btn_hide_replies)
        TextView hideRepliesBtn;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static final class HideRepliesEvent {
        /**
         * TOGGLE is the only action. SOURCE retention means the IntDef check happens only at build
         * time and leaves no runtime trace.
         */
        @IntDef({ActionType.TOGGLE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActionType {
            int TOGGLE = 1;
        }

        public final int type;
        public final HideRepliesTextItem item;

        HideRepliesEvent(int type, HideRepliesTextItem item) {
            this.type = type;
            this.item = item;
        }
    }

    // a hidden item keeps its row but collapses it to zero size
    private static void applyVisibility(LocalViewHolder holder, boolean visible) {
        // Assumes the row's params are RecyclerView.LayoutParams, as RecyclerView gives its
        // children.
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
        // Reassigning the params makes the size change take effect.
        holder.itemView.setLayoutParams(layoutParams);
    }
}
