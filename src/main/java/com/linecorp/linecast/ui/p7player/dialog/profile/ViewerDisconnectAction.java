/*
 * Manage-menu action that logs an admin disconnect analytics event and then opens the disconnect
 * confirmation on the owning profile dialog.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;

import org.greenrobot.eventbus.EventBus;

final class ViewerDisconnectAction extends LabeledRunnable {
    final ViewerManageInfoSubscriber owner;

    ViewerDisconnectAction(ViewerManageInfoSubscriber closure, String label) {
        super(label);
        this.owner = closure;
    }

    public void run() {
        // Posted before the confirmation opens, so the event is logged even when the user then
        // cancels.
        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Disconnect_Admin", null));
        this.owner.fragment.askDisconnect();
    }
}
