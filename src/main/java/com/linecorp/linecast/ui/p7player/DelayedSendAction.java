/*
 * When run as a dialog action, this schedules input focus to return to the stored text field 300
 * ms later.
 */
package com.linecorp.linecast.ui.p7player;

import android.os.Handler;
import android.widget.EditText;

import com.linecorp.linecast.ui.common.DialogAction;

final class DelayedSendAction extends DialogAction {
    final PlayerFragment fragment;
    final EditText text;

    DelayedSendAction(PlayerFragment fragment, String actionName, EditText text) {
        super(actionName);
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                text.requestFocus();
            }
        }, 300L);
    }
}
