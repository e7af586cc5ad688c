/*
 * Long-press handler for the message text that clears any text selection and passes the gesture to
 * the enclosing content view.
 */
package com.linecorp.linecast.messageboard;

import android.text.Selection;
import android.text.Spannable;
import android.view.View;

final class MessageTextLongClickListener implements View.OnLongClickListener {
    final MessageItem.LocalViewHolder holder;
    final MessageItem messageItem;

    MessageTextLongClickListener(MessageItem item, MessageItem.LocalViewHolder localViewHolder) {
        this.messageItem = item;
        this.holder = localViewHolder;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Drop any text selection, then hand the long press on to the content view.
        if (this.holder.messageTextView.getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) this.holder.messageTextView.getText());
            // The text view's tag is replaced with a new object whenever its selection is cleared.
            this.holder.messageTextView.setTag(new Object());
        }
        // The long press is forwarded only when the content view would accept one itself; it is
        // marked selected first, and the touch listener clears that mark on ACTION_UP or
        // ACTION_CANCEL.
        if (this.holder.messageContentView.isEnabled() && this.holder.messageContentView.isLongClickable()) {
            this.holder.messageContentView.setSelected(true);
            this.holder.messageContentView.performLongClick();
        }
        // Returning true consumes the long press, so the text view's own long-press handling does
        // not run.
        return true;
    }
}
