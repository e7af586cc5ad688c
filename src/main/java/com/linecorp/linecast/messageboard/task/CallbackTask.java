/*
 * Runnable that, when run, hands its stored message to a StringCallback, passing the label on to
 * LabeledRunnable. A null callback makes run do nothing.
 */
package com.linecorp.linecast.messageboard.task;

import com.linecorp.linecast.ui.common.LabeledRunnable;

public final class CallbackTask extends LabeledRunnable {
    private String message;
    private StringCallback callback;

    public CallbackTask(int label, String message, StringCallback callback) {
        super(label);
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onResult(message);
        }
    }

    public interface StringCallback {
        void onResult(String message);
    }
}
