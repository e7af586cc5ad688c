/*
 * Report confirm action: with a listener set it calls onProfileDismissed and posts a
 * Report_Popup_Confirm UserPopupEvent; without one it does nothing.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;

import org.greenrobot.eventbus.EventBus;

final class StreamerProfileDialogFragment$7 extends DialogAction {
    final StreamerProfileDialogFragment this$0;

    StreamerProfileDialogFragment$7(StreamerProfileDialogFragment fragment, String text) {
        super(text);
        this.this$0 = fragment;
    }

    @Override
    public final void run() {
        if (this.this$0.listener != null) {
            this.this$0.listener.onProfileDismissed();
            EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Report_Popup_Confirm", null));
        }
    }
}
