/*
 * Capture action that takes a still frame from the recording view's video track renderer at the
 * owner's capture rotation. Before starting, it snapshots the camera state and crop rectangle. It
 * reports the result through the owner's FrameResultHandler, which an A2Closure receives along
 * with those snapshots.
 */
package com.linecorp.yuki.camera.effect.android;

import android.graphics.Rect;

import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.effect.android.recording.A2Closure;
import com.linecorp.yuki.camera.effect.android.recording.CameraRecordingView;

final class YukiCameraEffectServiceClosure9 implements YukiCameraEffectService.CaptureAction {
    final YukiCameraEffectService owner;
    final StillCaptureListener captureListener;

    YukiCameraEffectServiceClosure9(YukiCameraEffectService owner, StillCaptureListener captureListener) {
        this.owner = owner;
        this.captureListener = captureListener;
    }

    @Override
    public final void execute() {
        CameraRecordingView recordingView = this.owner.recordingView;
        int captureRotation = this.owner.captureRotation;
        // A new handler is made for each capture, so the error path and the renderer path report
        // to the same object.
        CameraRecordingView.CaptureCallback frameResultHandler = this.owner.new FrameResultHandler();
        String message = "Camera is not started";
        // Without a camera state the capture cannot start. The error is sent through the handler
        // instead of being thrown, so the caller still gets a callback.
        if (recordingView.cameraState == null) {
            frameResultHandler.onError(new Exception(message));
            return;
        }
        // The state is cloned so that camera changes during the capture don't alter what the
        // result is matched against.
        CameraState clone = recordingView.cameraState.clone();
        Rect rect = null;
        // A non-null crop rect is copied into a new Rect, and a null crop passes null on to the
        // closure.
        Rect cropRect = recordingView.previewLayout.cropRect;
        if (cropRect != null) {
            rect = new Rect();
            rect.set(cropRect);
        }
        recordingView.videoTrackRenderer.capture(captureRotation, new A2Closure(recordingView, frameResultHandler, clone, rect));
    }
}
