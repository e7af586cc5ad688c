/*
 * Makes a controller's live container VISIBLE only when its loading container is not currently
 * VISIBLE.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;

public final class ShowLiveContainerRunnable implements Runnable {
    final CollaboViewController controller;

    public ShowLiveContainerRunnable(CollaboViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // The bound views are read without null checks, so this must run while the controller is
        // still bound.
        if (controller.loadingContainer.getVisibility() != View.VISIBLE) {
            controller.liveContainer.setVisibility(View.VISIBLE);
        }
    }
}
