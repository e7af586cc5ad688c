/*
 * Tracks whether the player controls are visible, starting as visible. It forwards only real
 * changes to the callback, so repeated show or hide calls never reach it twice.
 */
package com.linecorp.linecast.ui.p7player;

public final class ControllerVisibility {
    public interface ControllerCallback {
        void showController();
        void hideController();
    }

    private final ControllerCallback listener;
    boolean visible;
    public ControllerVisibility(ControllerCallback listener) {
        this.listener = listener;
        this.visible = true;
    }

    public final void hide() {
        if (!visible) { return; }
        listener.hideController(); visible = false;
    }
    public final void show() {
        if (visible) { return; }
        listener.showController(); visible = true;
    }
}
