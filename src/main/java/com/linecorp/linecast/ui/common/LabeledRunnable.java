/*
 * Pairs a Runnable with the text of the button or entry that triggers it; toString returns the
 * label, so the object can be shown directly where text is expected. The static factories give
 * no-op actions labelled with the common cancel, no or close strings.
 */
package com.linecorp.linecast.ui.common;

import androidx.annotation.StringRes;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

public abstract class LabeledRunnable implements Runnable {
    protected String label = "";

    public static final LabeledRunnable cancelAction() {
        return new LabeledRunnable(LineCastApp.getInstance().getString(R.string.common_cancel)) {
            @Override
            public void run() {
            }
        };
    }

    public static final LabeledRunnable noAction() {
        return new LabeledRunnable(LineCastApp.getInstance().getString(R.string.common_no)) {
            @Override
            public void run() {
            }
        };
    }

    public static final LabeledRunnable closeAction() {
        return new LabeledRunnable(LineCastApp.getInstance().getString(R.string.common_close)) {
            @Override
            public void run() {}
        };
    }

    /**
     * Resolves the string resource through the application instance, which must already exist.
     */
    public LabeledRunnable(@StringRes int labelId) {
        label = LineCastApp.getInstance().getString(labelId);
    }

    public LabeledRunnable(String label) {
        super();
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
