/*
 * Asks the camera controller to capture a frame into the enclosing service's effect texture. It
 * reports its result through a fresh OpenCallback. If the camera has no state yet, the callback
 * gets an error and nothing is captured.
 */
package com.linecorp.yuki.camera.effect.android;

import android.graphics.Rect;

import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.effect.android.controller.CameraController;
import com.linecorp.yuki.camera.effect.android.controller.CameraController$1;

final class YukiCameraEffectService$6 implements YukiCameraEffectService.CameraTask {
    final YukiCameraEffectService service;
    final EffectSession session;

    YukiCameraEffectService$6(YukiCameraEffectService service, EffectSession session) {
        this.service = service;
        this.session = session;
    }

    @Override
    public final void execute() {
        CameraController cc = this.service.cameraCore;
        int effectTexture = this.service.effectTexture;
        CameraController.Callback callback = this.service.new OpenCallback();

        if(cc.cameraState == null) {
            callback.onError(new Exception("Camera is not started"));
            return;
        }

        // The camera state is cloned and the crop rectangle is copied into a new Rect, or passed
        // as null. The capture therefore works from values taken at this moment.
        cc.captureHandler.capture(effectTexture, new CameraController$1(cc, callback, cc.cameraState.clone(), cc.previewRegion.cropRect == null ? null : new Rect(cc.previewRegion.cropRect)));
    }
}
