/*
 * Wraps a dialog action that holds a report reason string and, when run, passes that reason to an
 * optional callback; with a null callback, run does nothing.
 */
package com.linecorp.linecast.messageboard.report;

import com.linecorp.linecast.ui.common.DialogAction;

public final class ReportTask extends DialogAction {
    public interface ReportCallback {
        void onReported(String reason);
    }

    private String text;

    private ReportCallback callback;

    /**
     * The int label goes to the DialogAction constructor, and the reason string is the value that
     * run later delivers.
     */
    public ReportTask(int text, final String reason, final ReportCallback callback) {
        super(text);
        this.text = reason;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onReported(text);
        }
    }
}
