/*
 * Forwards each pre-preview camera frame to the controller's previewCallback, which processes it
 * and returns the buffer to the camera; onPrePreviewFrame always returns true.
 */
package com.linecorp.yuki.camera.effect.android.preview;

import android.hardware.Camera;

import com.linecorp.yuki.camera.android.ACamera;

public final class PreviewCallbackForwarder extends ACamera.CameraPreviewListener {
    final CameraPreviewController controller;

    public PreviewCallbackForwarder(CameraPreviewController controller) {
        super();
        this.controller = controller;
    }

	@Override
    public final boolean onPrePreviewFrame(byte[] data, Camera camera) {
        controller.previewCallback.onPreviewFrame(data, camera);
        return true;
    }
}
