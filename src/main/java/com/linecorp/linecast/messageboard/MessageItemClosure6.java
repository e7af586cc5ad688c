/*
 * Click handler that reports a resend request for its message item on that item's event bus.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;

final class MessageItemClosure6 implements View.OnClickListener {
    final MessageItem messageItem;

    MessageItemClosure6(MessageItem item) {
        this.messageItem = item;
    }

    @Override
    public final void onClick(View v) {
        // The posted event carries the item itself, so subscribers know which message to resend.
        this.messageItem.eventBus.post(new MessageItem.ItemEvent(MessageItem.ItemEvent.EventType.RESEND_CLICK, this.messageItem));
    }
}
