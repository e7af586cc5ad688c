package com.linecorp.linecast.p7creator;

import android.content.DialogInterface;

/**
 * Runs the same controller helper as CameraResumeDialogDismissListener when its dialog is dismissed.
 */
final class ResumeDialogDismissListener implements DialogInterface.OnDismissListener
{
    final BroadcastStreamController controller;
    
    ResumeDialogDismissListener(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        BroadcastStreamController.clearResumeDialog(this.controller);
    }
}
