/*
 * Holds the state for one run of repeated test messages: the board to post to, the target item,
 * the sending user, the text prefix, the count and the interval in milliseconds. SendRunnable
 * reads these fields from its loop. TestMessageSenderHolder creates one sender at a time and
 * clears it through finishListener.
 */
package com.linecorp.linecast.messageboard.debug;

import android.os.Handler;

import com.linecorp.linecast.messageboard.MessageBoardPresenter;
import com.linecorp.linecast.messageboard.MessageItem;
import com.linecorp.linecast.messageboard.MessageListFragment;
import com.linecorp.linecast.messageboard.model.UserView;

public final class TestMessageSender {
    /**
     * SendRunnable sets this to null when it stops on cancellation.
     */
    public Thread worker;

    private MessageListFragment fragment;
    MessageBoardPresenter board;
    public MessageItem item;
    UserView user;
    String messagePrefix;
    int count;
    int intervalMs;

    // while true, the send loop stops at its next step
    public boolean cancelled = true;

    SendFinishedListener finishListener;
    /**
     * new Handler() binds to the Looper of the thread that constructs the sender, and posted
     * messages run on that thread.
     */
    Handler handler = new Handler();

    public TestMessageSender(MessageListFragment fragment, MessageBoardPresenter board, MessageItem targetItem,
                             UserView user, String prefix, int count, int intervalMs) {
        this.fragment = fragment;
        this.board = board;
        this.item = targetItem;
        this.user = user;
        this.messagePrefix = prefix;
        this.count = count;
        this.intervalMs = intervalMs;
    }

    /** Starts sending on a new worker thread. */
    public final void launch() {
        cancelled = false;
        worker = new Thread(new SendRunnable(this, item));
        worker.start();
    }

    public interface SendFinishedListener {
        void onFinished();
    }
}
