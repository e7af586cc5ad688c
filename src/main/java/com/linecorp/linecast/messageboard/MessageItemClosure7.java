/*
 * Click handler that reports a text long-press event for its message item on the item's event bus.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;

final class MessageItemClosure7 implements View.OnClickListener {
    final MessageItem messageItem;

    MessageItemClosure7(MessageItem item) {
        this.messageItem = item;
    }

    @Override
    public final void onClick(View v) {
        // When no event bus is attached to the item, the click is silently ignored.
        if (this.messageItem.eventBus != null) {
            this.messageItem.eventBus.post(new MessageItem.ItemEvent(MessageItem.ItemEvent.EventType.TEXT_LONG_PRESS, this.messageItem));
        }
    }
}
