package com.linecorp.linecast.p7creator;

import android.content.DialogInterface;

/**
 * Same dismiss behaviour as NClosure16.
 */
final class NClosure23 implements DialogInterface.OnDismissListener
{
    final BroadcastStreamController controller;
    
    NClosure23(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        BroadcastStreamController.access$19100(this.controller);
    }
}
