/*
 * Hands the preview SurfaceTexture to the camera service when it is created. It hands it over
 * again only when a size change comes with a new display rotation, and clears it with null on
 * destroy. The last seen rotation is the only state shared between these callbacks.
 */
package com.linecorp.yuki.camera.effect.android.preview2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.WindowManager;

import com.linecorp.opengl.render.TextureRenderer;
import com.linecorp.yuki.camera.android.YukiCameraService;

/**
 * Listens surface texture changes and sends it to camera service.
 */
public final class CameraRenderer implements TextureRenderer.TextureListener {

	private final Context context;
	private final YukiCameraService cameraService;

	private int rotation;

	public CameraRenderer(Context context, YukiCameraService cameraService) {
		// Only the application context is kept, which is all the window service lookup needs.
		this.context = context.getApplicationContext();
		this.cameraService = cameraService;
	}

	@Override
	public final void onSurfaceCreated(SurfaceTexture surfaceTexture) {
		rotation = getDisplayRotation();
		cameraService.setSurfaceTexture(surfaceTexture);
	}

	@Override
	public final void onSurfaceSizeChanged(SurfaceTexture surfaceTexture) {
		final int currentRotation = getDisplayRotation();
		// A size change at the same rotation is ignored; the surface is re-sent only when the
		// rotation value differs, such as 0 becoming 1.
		if (rotation != currentRotation) {
			rotation = currentRotation;
			cameraService.setSurfaceTexture(surfaceTexture);
		}
	}

	@Override
	public final boolean onSurfaceDestroyed() {
		cameraService.setSurfaceTexture(null);
		return false;
	}

	private int getDisplayRotation() {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
}
