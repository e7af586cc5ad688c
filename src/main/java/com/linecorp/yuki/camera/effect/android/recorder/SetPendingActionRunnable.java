/*
 * Wraps a pending action as a Runnable. Running it stores the action on the renderer and
 * overwrites any earlier one that onDrawFrame has not yet executed.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

public final class SetPendingActionRunnable implements Runnable {
    final VideoTrackRenderer renderer;
    final VideoTrackRenderer.PendingAction action;

    public SetPendingActionRunnable(VideoTrackRenderer renderer, VideoTrackRenderer.PendingAction action) {
        this.renderer = renderer;
        this.action = action;
    }

    @Override
    public void run() {
        renderer.pendingAction = action;
    }
}
