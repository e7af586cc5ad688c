/*
 * Manage-menu action that, when run, asks the owning profile dialog to show its report
 * confirmation.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;

final class ViewerReportAction extends LabeledRunnable {
    final ViewerManageInfoSubscriber owner;

    ViewerReportAction(ViewerManageInfoSubscriber closure, String label) {
        super(label);
        this.owner = closure;
    }

    public void run() {
        this.owner.fragment.askReport();
    }
}
