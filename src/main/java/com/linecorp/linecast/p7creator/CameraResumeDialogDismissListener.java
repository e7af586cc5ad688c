/*
 * Dismiss listener that, on each dismissal of the dialog it is attached to, passes its controller
 * to the static BroadcastStreamController.clearResumeDialog and holds no other state.
 */
package com.linecorp.linecast.p7creator;

import android.content.DialogInterface;

/**
 * Same dismiss behaviour as ResumeDialogDismissListener.
 */
final class CameraResumeDialogDismissListener implements DialogInterface.OnDismissListener
{
    final BroadcastStreamController controller;
    
    CameraResumeDialogDismissListener(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        BroadcastStreamController.clearResumeDialog(this.controller);
    }
}
