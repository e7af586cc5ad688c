/*
 * Runnable that retries opening the camera through the recording view's camera service, switching
 * it to CAMERA1 first when asked. It then bumps the retry counter on CameraRetry.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.android.CameraType;
import com.linecorp.yuki.camera.android.YukiCameraService;

final class YukiCameraEffectServiceOClosure implements Runnable {
    final YukiCameraEffectService.CameraRetry outer;
    final boolean useCamera1;

    YukiCameraEffectServiceOClosure(YukiCameraEffectService.CameraRetry outer, boolean useCamera1) {
        this.outer = outer;
        this.useCamera1 = useCamera1;
    }

    @Override
    public final void run() {
        YukiCameraService cameraService = this.outer.owner.recordingView.getCameraService();
        // With no camera service there is no attempt and the counter stays the same.
        if (cameraService != null) {
            DebugLog.logDebug(YukiCameraEffectService.TAG, "retry camera open");
            try {
                if (this.useCamera1) {
                    cameraService.setCameraType(CameraType.CAMERA1);
                }
                cameraService.start();
            } catch (Exception ignored) {
            }
            // This runs after the try block, so every attempt is counted whether start succeeded
            // or threw.
            this.outer.retryCount.incrementAndGet();
        }
    }
}
