/*
 * Shows a closed-poll notice in the chat list. create inflates the row from its layout, and bind
 * only makes the whole row report its payload to the click listener, so what the row displays
 * comes from the layout alone.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.live.R;

public final class ClosePollMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    public static ClosePollMessageViewHolder create(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_close_poll, parent, false);
        return new ClosePollMessageViewHolder(view);
    }

    private ClosePollMessageViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(final Payload payload, final MessageClickListener listener) {
        // A new listener is set on every bind, so a recycled row reports the payload it was bound
        // to last rather than an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                listener.onClickMessage(payload);
            }
        });
    }
}
