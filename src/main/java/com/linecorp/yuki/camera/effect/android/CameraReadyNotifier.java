/*
 * Runnable that forwards camera readiness to the service's listener; onStartPreview posts it to
 * the main looper.
 */
package com.linecorp.yuki.camera.effect.android;

final class CameraReadyNotifier implements Runnable {
    final CommonCameraEffectService service;

    CameraReadyNotifier(CommonCameraEffectService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs, not when it is posted, so a listener cleared in
        // between gets no call.
        if (this.service.listener != null) {
            this.service.listener.onCameraReady();
        }
    }
}
