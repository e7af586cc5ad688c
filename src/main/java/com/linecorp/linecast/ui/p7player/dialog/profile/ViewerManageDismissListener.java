/*
 * Clears the profile dialog's double-tap flag when the manage dialog closes, so the manage button
 * can fetch manage info again.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.content.DialogInterface;

final class ViewerManageDismissListener implements DialogInterface.OnDismissListener {
    final ViewerManageInfoSubscriber owner;

    ViewerManageDismissListener(ViewerManageInfoSubscriber closure) {
        this.owner = closure;
    }

    public void onDismiss(DialogInterface dialog) {
        this.owner.fragment.isLoadingManageData = false;
    }
}
