package com.linecorp.yuki.camera.effect.android.preview;

/**
 * When the reader is ready, this notifies the listener and then clears the capturing flag.
 */
public final class CaptureReadyCallback implements ImageReaderTarget.ReadyCallback {
    final CameraPreviewController controller;
    final CameraPreviewController.CaptureListener listener;

    public CaptureReadyCallback(CameraPreviewController controller, CameraPreviewController.CaptureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

	@Override
	public final void onReady() {
		if (listener != null) {
			listener.onCaptureStart();
		}

		// Clears capturing after onCaptureStart, so a frame delivered later is ignored by
		// CaptureFrameCallback.
		CameraPreviewController.access$15400(controller);
	}
}
