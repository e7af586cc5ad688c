/*
 * Click listener that captures a holder, a ChatStatusListener and a Payload when it is
 * constructed. On every click it passes that same payload to onStatusMessage, and the holder is
 * only stored.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;

import com.linecorp.linecast.p7chat.ChatStatusListener;
import com.linecorp.linecast.p7chat.model.Payload;

public final class TopOneActiveUserClickListener implements View.OnClickListener {
    final ChatStatusListener listener;
    final Payload payload;
    final TopOneActiveUserMessageViewHolder holder;

    public TopOneActiveUserClickListener(TopOneActiveUserMessageViewHolder holder, ChatStatusListener chatStatusListener, Payload payload) {
        super();
        this.holder = holder;
        this.listener = chatStatusListener;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        // The listener must be non-null, because it is dereferenced here on every click.
        this.listener.onStatusMessage(this.payload);
    }
}
