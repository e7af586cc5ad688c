package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.content.DialogInterface;

/**
 * Clears the loading flag when the manage dialog closes, so the manage button works again.
 */
final class ViewerProfileDialogFragmentClosure1x5 implements DialogInterface.OnDismissListener {
    final ViewerProfileDialogFragmentClosure owner;

    ViewerProfileDialogFragmentClosure1x5(ViewerProfileDialogFragmentClosure closure) {
        this.owner = closure;
    }

    public void onDismiss(DialogInterface dialog) {
        this.owner.fragment.isLoadingManageData = false;
    }
}
