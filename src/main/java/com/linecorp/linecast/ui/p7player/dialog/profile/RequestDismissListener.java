/*
 * Dismiss listener that clears the fragment's isRequesting when the popup closes, so the manage
 * button can start another request afterwards.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.content.DialogInterface;

final class RequestDismissListener implements DialogInterface.OnDismissListener {
    final StreamerProfileDialogFragment fragment;

    RequestDismissListener(final StreamerProfileDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        this.fragment.isLoadingManageData = false;
    }
}
