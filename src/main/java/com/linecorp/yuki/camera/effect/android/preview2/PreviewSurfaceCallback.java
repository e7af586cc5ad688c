/*
 * Extends the renderer surface callback so that a surface change arriving with a new display
 * orientation asks the camera service to reconfigure. The orientation seen at surface creation is
 * the baseline, and each detected change updates it, so one rotation triggers one requestReConfig.
 */
package com.linecorp.yuki.camera.effect.android.preview2;

import android.content.Context;
import android.view.SurfaceHolder;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.RendererSurfaceCallback;
import com.linecorp.yuki.camera.android.CameraUtils;
import com.linecorp.yuki.camera.android.YukiCameraService;

// couple between preview/camera-service
public final class PreviewSurfaceCallback extends RendererSurfaceCallback {

	private final YukiCameraService cameraService;
	private final Context context;

	private int displayOrientation;

	public PreviewSurfaceCallback(Context context, YukiCameraService cameraService, GlRenderer renderer) {
		super(renderer);
		this.cameraService = cameraService;
		this.context = context;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		displayOrientation = CameraUtils.getCurrentDisplayOrientation(context);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The superclass runs first, so the renderer handles the new size before the reconfigure
		// request is made.
		super.surfaceChanged(holder, format, width, height);
		final int currentOrientation = CameraUtils.getCurrentDisplayOrientation(context);
		if (displayOrientation != currentOrientation) {
			displayOrientation = currentOrientation;
			cameraService.requestReConfig();
		}
	}
}
