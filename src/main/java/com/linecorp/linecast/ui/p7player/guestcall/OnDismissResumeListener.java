/*
 * Forwards every dismissal to the fragment's onDialogDismissed, however the dialog was closed; the
 * DialogInterface argument is ignored.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.content.DialogInterface;

final class OnDismissResumeListener implements DialogInterface.OnDismissListener {
    final GuestCallFragment fragment;

    OnDismissResumeListener(GuestCallFragment guestCallFragment) {
        this.fragment = guestCallFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.fragment.onDialogDismissed();
    }
}
