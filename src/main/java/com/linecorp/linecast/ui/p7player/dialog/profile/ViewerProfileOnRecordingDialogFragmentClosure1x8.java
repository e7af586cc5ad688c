package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.content.DialogInterface;

/**
 * Clears the owner's loading flag once the option dialog closes, so the manage menu can be
 * requested again.
 */
final class ViewerProfileOnRecordingDialogFragmentClosure1x8 implements DialogInterface.OnDismissListener {
    final ViewerProfileOnRecordingDialogFragmentClosure closure;

    ViewerProfileOnRecordingDialogFragmentClosure1x8(ViewerProfileOnRecordingDialogFragmentClosure closure) {
        this.closure = closure;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.closure.fragment.isLoadingManageData = false;
    }
}
