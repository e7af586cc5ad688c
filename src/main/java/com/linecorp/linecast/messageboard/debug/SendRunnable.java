/*
 * Runs the send loop for a TestMessageSender, posting one numbered message per step to the
 * sender's handler and sleeping between steps on the thread that runs it. Message n gets the text
 * prefix + "_" + n, so prefix "hi" with count 3 yields hi_1, hi_2 and hi_3.
 */
package com.linecorp.linecast.messageboard.debug;

import android.os.SystemClock;

import com.linecorp.linecast.messageboard.MessageItem;

public final class SendRunnable implements Runnable {

    final TestMessageSender sender;

    final MessageItem item;

    public SendRunnable(TestMessageSender sender, MessageItem item) {
        this.sender = sender;
        this.item = item;
    }

    @Override
    public final void run() {
        for (int i = 0; i < sender.count; i++) {
            // Cancellation is checked only at the start of each step, so a sleep already in
            // progress finishes first.
            if (sender.cancelled) {
                sender.worker = null;
                return;
            }

            // Copied into a final local because the posted Runnable may run after i has moved on.
            final int index = i + 1;
            sender.handler.post(new Runnable() {
                @Override
                public void run() {
                    sender.board.notifyMessageSubmitted(item, sender.user, sender.messagePrefix + "_" + index);
                }
            });

            // wait at least 100 ms between messages
            if (sender.intervalMs > 100) {
                SystemClock.sleep(sender.intervalMs);
            } else {
                SystemClock.sleep(100);
            }
        }

        // Reached only when the loop completes; the cancelled path returns earlier, so
        // finishListener is not called then.
        if (sender.finishListener != null) {
            sender.finishListener.onFinished();
        }
    }
}
