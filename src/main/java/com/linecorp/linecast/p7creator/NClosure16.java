package com.linecorp.linecast.p7creator;

import android.content.DialogInterface;

/**
 * Runs the same controller helper as NClosure23 when its dialog is dismissed.
 */
final class NClosure16 implements DialogInterface.OnDismissListener
{
    final BroadcastStreamController controller;
    
    NClosure16(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        BroadcastStreamController.access$19100(this.controller);
    }
}
