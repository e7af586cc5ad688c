/*
 * Manage-menu action that toggles the multi-audio mute of the shown viewer's slot through the
 * dialog's listener, then closes the profile dialog.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;

import org.greenrobot.eventbus.EventBus;

final class ViewerMuteAction extends LabeledRunnable {
    final ViewerManageInfoSubscriber owner;

    ViewerMuteAction(ViewerManageInfoSubscriber closure, String label) {
        super(label);
        this.owner = closure;
    }

    public void run() {
        // Only a mute is logged: when the slot already reads as muted, this tap is an unmute and
        // no event is posted.
        if (!this.owner.fragment.isMutedMultiAudio()) {
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Mute_Admin", null));
        }
        SlotInfoView slotInfo = this.owner.fragment.getSlotInfoView();
        // Without a listener or slot info the mute call is skipped, but the dialog below is still
        // dismissed.
        if (this.owner.fragment.listener != null && slotInfo != null) {
            this.owner.fragment.listener.onMuteMultiAudio(slotInfo);
        }
        this.owner.fragment.dismiss();
    }
}
