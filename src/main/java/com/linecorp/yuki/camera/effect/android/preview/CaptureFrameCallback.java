/*
 * Receives a captured frame from an ImageReaderTarget and hands it to the CaptureListener,
 * together with the stored camera state and the controller's sessionId. After delivery it clears
 * the controller's capturing flag, detaches the target and releases it.
 */
package com.linecorp.yuki.camera.effect.android.preview;

import android.os.SystemClock;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.android.CameraState;

import java.nio.ByteBuffer;

public final class CaptureFrameCallback implements ImageReaderTarget.FrameCallback {
    final CameraPreviewController controller;
    final long startTimeMillis;
    final CameraPreviewController.CaptureListener listener;
    final CameraState state;
    final ImageReaderTarget target;

    public CaptureFrameCallback(CameraPreviewController controller, long startTimeMillis,
                      CameraPreviewController.CaptureListener listener, CameraState state,
                      ImageReaderTarget target) {
        this.controller = controller;
        this.startTimeMillis = startTimeMillis;
        this.listener = listener;
        this.state = state;
        this.target = target;
    }

	@Override
	public final void onFrame(
			ByteBuffer data,
			int imageWidth,
			int imageHeight,
			int planeWidth,
			int planeHeight) {
		// Frames count only while the controller's capturing flag is set; it is cleared below, so
		// a second frame arriving before detach is dropped.
		if (controller.capturing) { // capture only once
			DebugLog.logDebug(CameraPreviewController.TAG,
					"captureFrame : captured time=" + (SystemClock.uptimeMillis() - startTimeMillis) +
					" imageW=" + imageWidth + " imageH=" + imageHeight +
					" planeW=" + planeWidth + " planeH=" + planeHeight);
			if (listener != null) {
				listener.onFrameCaptured(data, imageWidth, imageHeight, planeWidth, planeHeight,
							state, controller.sessionId);
			}

			CameraPreviewController.access$15400(controller);

			// detachOutput acts only while the controller is started, but releaseOutput runs in
			// every case.
			controller.detachOutput(target);
			target.releaseOutput();
		}
	}

}
