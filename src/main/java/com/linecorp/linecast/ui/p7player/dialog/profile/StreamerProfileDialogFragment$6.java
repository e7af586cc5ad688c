/*
 * Block confirm action. When the owner has a listener, it calls onProfileReloaded and posts a
 * Block_Popup_Confirm UserPopupEvent through EventBus.a().d. It then dismisses the owner dialog
 * whether or not a listener is set.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;

import org.greenrobot.eventbus.EventBus;

final class StreamerProfileDialogFragment$6 extends DialogAction {
    final StreamerProfileDialogFragment this$0;

    StreamerProfileDialogFragment$6(StreamerProfileDialogFragment fragment, String text) {
        super(text);
        this.this$0 = fragment;
    }

    @Override
    public final void run() {
        if (this.this$0.listener != null) {
            this.this$0.listener.onProfileReloaded();
            EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block_Popup_Confirm", null));
        }
        this.this$0.dismiss();
    }
}
