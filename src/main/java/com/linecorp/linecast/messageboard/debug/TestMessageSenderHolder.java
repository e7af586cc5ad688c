/*
 * Keeps at most one TestMessageSender alive: startSender builds a new one only when none is held,
 * and returns null otherwise. The sender's finish listener clears the held reference, so another
 * sender can be started once a run completes.
 */
package com.linecorp.linecast.messageboard.debug;

import com.linecorp.linecast.messageboard.MessageBoardPresenter;
import com.linecorp.linecast.messageboard.MessageItem;
import com.linecorp.linecast.messageboard.MessageListFragment;
import com.linecorp.linecast.messageboard.model.UserView;

public final class TestMessageSenderHolder {
    public TestMessageSender sender;

    public final TestMessageSender startSender(MessageListFragment fragment, MessageBoardPresenter messageBoardPresenter,
                                                   MessageItem targetItem, UserView user, String message, int count, int interval) {
        if (this.sender == null) {
            this.sender = new TestMessageSender(fragment, messageBoardPresenter, targetItem, user, message, count, interval);
            this.sender.finishListener = new TestMessageSender.SendFinishedListener() {
                @Override
                public final void onFinished() {
                    // Runs on whichever thread ran SendRunnable, after its loop completes.
                    sender = null;
                }
            };
            return sender;
        }

        // A sender is already held, so no new one is created.
        return null;
    }
}
