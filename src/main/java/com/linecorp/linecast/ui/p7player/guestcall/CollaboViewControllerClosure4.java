package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;

/**
 * Shows the live layer unless loading is still visible. It mirrors hideLive's guard so the two
 * layers are never shown together.
 */
public final class CollaboViewControllerClosure4 implements Runnable {

    final CollaboViewController controller;

    public CollaboViewControllerClosure4(CollaboViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.loadingContainer.getVisibility() != View.VISIBLE) {
            controller.liveContainer.setVisibility(View.VISIBLE);
        }
    }
}
