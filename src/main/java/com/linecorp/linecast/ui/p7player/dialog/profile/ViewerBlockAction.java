/*
 * Manage-menu action that asks the owning profile dialog to confirm either a block or an unblock,
 * chosen by whether the viewer is already blocked, and passes along whether the logged-in user is
 * a stream admin.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.ui.common.LabeledRunnable;

final class ViewerBlockAction extends LabeledRunnable {
    final ViewerManageInfoSubscriber owner;
    final UserManageInfoView info;

    ViewerBlockAction(ViewerManageInfoSubscriber closure, String label, UserManageInfoView userManageInfoView) {
        super(label);
        this.owner = closure;
        this.info = userManageInfoView;
    }

    public void run() {
        // A null admin list counts as not admin; otherwise the session user must appear in it.
        boolean isAdmin = this.info.getStreamAdminIdList() != null && this.info.getStreamAdminIdList().contains(LineCastApp.getSession().getUserId());
        if (this.info.isBlocking()) {
            this.owner.fragment.askUnBlock(isAdmin);
        } else {
            this.owner.fragment.askBlock(isAdmin);
        }
    }
}
