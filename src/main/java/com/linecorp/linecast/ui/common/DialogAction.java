package com.linecorp.linecast.ui.common;

import androidx.annotation.StringRes;

import com.linecorp.live.R;

/**
 * A labelled dialog button action, as the dialog helpers take it: the label is the button text and
 * {@link #run()} is what the button does. The same thing as {@link LabeledRunnable}, under the name
 * the player and profile screens use.
 */
public abstract class DialogAction extends LabeledRunnable {

    public DialogAction(@StringRes int labelId) {
        super(labelId);
    }

    public DialogAction(String label) {
        super(label);
    }

    /** A "Cancel" button that does nothing but close the dialog. */
    public static DialogAction cancel() {
        return new DialogAction(R.string.common_cancel) {
            @Override
            public void run() {
            }
        };
    }

    public static DialogAction getCancelAction() {
        return cancel();
    }

    /** The negative button of a confirmation that needs no action of its own. */
    public static DialogAction defaultAction() {
        return cancel();
    }

    public static DialogAction empty() {
        return cancel();
    }
}
