/*
 * Takes one still frame from the live camera preview. It checks that the controller exists, has
 * started, is not already capturing and has a camera state. It then builds an ImageReaderTarget
 * sized to the preview, sets the flip and rotation, and attaches it to the controller.
 * CaptureReadyCallback and CaptureFrameCallback share the same CaptureHolder and receive the
 * result from that target.
 */
package com.linecorp.yuki.camera.effect.android;

import android.os.SystemClock;

import com.linecorp.andromeda.render.common.RenderFlipType;
import com.linecorp.andromeda.render.common.RenderRotationType;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.effect.android.preview.CaptureReadyCallback;
import com.linecorp.yuki.camera.effect.android.preview.CaptureFrameCallback;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.camera.effect.android.preview.ImageReaderTarget;

final class StillCaptureAction implements CommonCameraEffectService.CaptureAction {
    final CommonCameraEffectService service;
    final StillCaptureListener captureListener;

    StillCaptureAction(CommonCameraEffectService service, StillCaptureListener captureListener) {
        this.service = service;
        this.captureListener = captureListener;
    }

    @Override
    public final void execute() {
        // With no controller the request is dropped silently, and the caller gets no callback.
        if (this.service.cameraController == null) {
            return;
        }
        CameraPreviewController controller = this.service.cameraController;
        // A fresh holder is made for each request, and the ready and frame callbacks below share
        // it.
        CommonCameraEffectService.CaptureHolder holder = this.service.new CaptureHolder();
        if (!controller.started) {
            DebugLog.logDebug(CameraPreviewController.TAG, "Not initialized.");
            return;
        }
        // Only one capture may be in flight; a second request while capturing is ignored.
        if (controller.capturing) {
            DebugLog.logDebug(CameraPreviewController.TAG, "processCaptureFrame: Already capturing.");
            return;
        }
        CameraState state = controller.getCameraState2();
        if (state == null) {
            DebugLog.logDebug(CameraPreviewController.TAG, "Not ready camera.");
            return;
        }
        // The start time is taken before the target is set up and handed to the frame callback
        // along with the state snapshot.
        long uptimeMillis = SystemClock.uptimeMillis();
        ImageReaderTarget target = new ImageReaderTarget(new CaptureReadyCallback(controller, holder));
        // The condition is the same as "back-facing or noMirror". The X flip is skipped only for a
        // front camera that is being mirrored.
        if (!(controller.isFrontFacing() && !controller.noMirror)) {
            RenderFlipType type = RenderFlipType.X;
            if (target.output != null) {
                target.output.setFlipType(type);
            }
        }
        // The flag is set before attaching, so a request that arrives during the attach is already
        // rejected.
        controller.capturing = true;
        // Width is found from the preview height and the aspect ratio, and the cast drops any
        // fraction. For example, previewHeight 1920 with ratio 1.5 gives a size of 1280 x 1920.
        target.setSize((int) (state.previewHeight / controller.ratio.ratio), state.previewHeight);
        target.frameListener = new CaptureFrameCallback(controller, uptimeMillis, holder, state, target);
        target.setRotation(RenderRotationType.R0);
        // If the controller won't take the target, it is released here so its reader is not left
        // open.
        if (!controller.attachOutput(target)) {
            target.release();
        }
    }
}
