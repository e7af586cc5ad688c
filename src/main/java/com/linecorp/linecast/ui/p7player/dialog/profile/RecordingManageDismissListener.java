/*
 * Clears the owning fragment's loading flag when the manage-options dialog closes, reaching that
 * fragment through the subscriber that opened the dialog.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.content.DialogInterface;

final class RecordingManageDismissListener implements DialogInterface.OnDismissListener {
    final RecordingManageInfoSubscriber closure;

    RecordingManageDismissListener(RecordingManageInfoSubscriber closure) {
        this.closure = closure;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.closure.fragment.isLoadingManageData = false;
    }
}
