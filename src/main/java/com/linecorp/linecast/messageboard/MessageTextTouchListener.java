/*
 * Touch handler on the message text that clears the content view's selected state when a gesture
 * ends.
 */
package com.linecorp.linecast.messageboard;

import android.view.MotionEvent;
import android.view.View;

final class MessageTextTouchListener implements View.OnTouchListener {
    final MessageItem.LocalViewHolder holder;
    final MessageItem messageItem;

    MessageTextTouchListener(MessageItem item, MessageItem.LocalViewHolder localViewHolder) {
        this.messageItem = item;
        this.holder = localViewHolder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_UP and ACTION_CANCEL end the pressed state
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Undoes the setSelected(true) made by the long-click listener, so the row does
                // not stay highlighted after the finger lifts.
                this.holder.messageContentView.setSelected(false);
                break;
        }
        // Returning false leaves the event unconsumed, so the text view still handles its own
        // clicks and long presses.
        return false;
    }
}
