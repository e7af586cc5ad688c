/*
 * Forwards a click on an animated gift message to the item's listener with the payload bound at
 * construction, and does nothing while the item has no listener.
 */
package com.linecorp.linecast.gift;

import android.view.View;

import com.linecorp.linecast.p7chat.model.Payload;

final class AnimatedGiftClickListener implements View.OnClickListener {
    final DefaultGiftMessageItem item;
    final Payload payload;

    AnimatedGiftClickListener(DefaultGiftMessageItem item, Payload payload) {
        this.item = item;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        if (item.listener != null) {
            item.listener.onClickAnimatedGiftMessage(this.payload);
        }
    }
}
