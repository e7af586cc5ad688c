/*
 * Makes one retry of opening the camera for a CameraRetry. With no camera service it returns at
 * once and leaves the counter unchanged. Otherwise it can force CAMERA1 and then starts the
 * service. Any exception is swallowed, so the retry counter goes up whether start succeeded or
 * threw.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.camera.android.CameraType;
import com.linecorp.yuki.camera.android.YukiCameraService;
import com.linecorp.yuki.effect.android.YukiLog2;

final class YukiCameraEffectService$o$1 implements Runnable {
    final YukiCameraEffectService.CameraRetry this$1;
    final boolean val$useCamera1;

    YukiCameraEffectService$o$1(YukiCameraEffectService.CameraRetry this$1, boolean val$useCamera1) {
        this.this$1 = this$1;
        this.val$useCamera1 = val$useCamera1;
    }

    @Override
    public final void run() {
        YukiCameraService cameraService = this.this$1.this$0.cameraCore.getCameraService();
        if(cameraService == null) {
            return;
        }
        YukiLog2.debug(YukiCameraEffectService.TAG, "retry camera open");
        try {
            if(val$useCamera1) {
                cameraService.setCameraType(CameraType.CAMERA1);
            }
            cameraService.start();
        } catch(Exception exception) {
            // retry camera open failed
        }
        this.this$1.counter.incrementAndGet();
    }
}
