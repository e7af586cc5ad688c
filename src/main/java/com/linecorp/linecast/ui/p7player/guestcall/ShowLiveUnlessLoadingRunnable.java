/*
 * Shows the controller's live container when run, but only while its loading container is not
 * visible, so an ongoing load keeps the live view hidden.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;

public final class ShowLiveUnlessLoadingRunnable implements Runnable {

    final CollaboViewController controller;

    public ShowLiveUnlessLoadingRunnable(CollaboViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.loadingContainer.getVisibility() != View.VISIBLE) {
            controller.liveContainer.setVisibility(View.VISIBLE);
        }
    }
}
