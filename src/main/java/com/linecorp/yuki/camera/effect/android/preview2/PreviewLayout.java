/*
 * Sits between the camera service and a delegate listener, forwarding every callback after
 * recomputing a centered crop of the preview for the viewport renderer. The crop is redone on
 * start, on preview start, when the display orientation changes, and on the next config change
 * after setAspectRatio while previewing. Results go to the viewport as an override size and crop
 * rect, and to the public cropRect field.
 */
package com.linecorp.yuki.camera.effect.android.preview2;

import android.content.Context;
import android.graphics.Rect;

import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.CameraUtils;
import com.linecorp.yuki.camera.android.YukiCameraService;
import com.linecorp.yuki.camera.effect.android.recorder.VideoTrackRenderer;

/**
 * Cropping for viewport rendering.
 */
public final class PreviewLayout implements YukiCameraService.ServiceListener {

	private final Context context;
	private final YukiCameraService.ServiceListener delegate;
	private final VideoTrackRenderer viewport;

	public Rect cropRect = new Rect();
	public float aspectRatio;
	private int orientation;

	private int previewWidth;
	private int previewHeight;
	private int cropWidth;
	private int cropHeight;

	private boolean previewing;
	private boolean needsRecrop;

	public PreviewLayout(Context context, VideoTrackRenderer viewport, YukiCameraService.ServiceListener delegate) {
		this.context = context.getApplicationContext();
		this.viewport = viewport;
		this.delegate = delegate;
	}

	/**
	 * Only marks the crop as stale; the new ratio takes effect at the next onChangedConfig,
	 * onStart or onStartPreview.
	 */
	public final void setAspectRatio(float ratio) {
		needsRecrop = true;
		aspectRatio = ratio;
	}

	@Override
	public final void onStart(CameraState result) {
		orientation = CameraUtils.getCurrentDisplayOrientation(context);
		updateCrop(result);
		if (delegate != null) {
			delegate.onStart(result);
		}
	}

	@Override
	public final void onStartPreview(CameraState result) {
		previewing = true;
		orientation = CameraUtils.getCurrentDisplayOrientation(context);
		updateCrop(result);
		if (delegate != null) {
			delegate.onStartPreview(result);
		}
	}

	@Override
	public final void onStopPreview(CameraState result) {
		previewing = false;
		if (delegate != null) {
			delegate.onStopPreview(result);
		}
	}

	@Override
	public final void onChangedConfig(CameraState result) {
		final int rotation = CameraUtils.getCurrentDisplayOrientation(context);
		if (rotation != orientation) {
			orientation = rotation;
			updateCrop(result);
		} else if (needsRecrop) {
			needsRecrop = false;
			// When not previewing, the flag is still cleared, so the new ratio waits for the next
			// onStart or onStartPreview.
			if (previewing) {
				updateCrop(result);
			}
		}
		if (delegate != null) {
			delegate.onChangedConfig(result);
		}
	}

	@Override
	public final void onStop(CameraState result) {
		previewing = false;
		if (delegate != null) {
			delegate.onStop(result);
		}
	}

	@Override
	public final void onFail(Exception e) {
		if (delegate != null) {
			delegate.onFail(e);
		}
	}

	private void updateCrop(CameraState result) {
		previewWidth = result.previewWidth;
		previewHeight = result.previewHeight;
		// Swaps the sides for a 90 or 270 rotation so width and height match the preview as
		// displayed.
		if (result.previewDisplayedRotation == 90 || result.previewDisplayedRotation == 270) {
			final int tmp = previewWidth;
			previewWidth = previewHeight;
			previewHeight = tmp;
		}
		viewport.setOverrideSize(previewWidth, previewHeight);

		final float previewRatio = previewWidth / (float) previewHeight;
		// A ratio that is zero, negative or NaN, or exactly equal to the preview ratio, means no
		// crop, and cropRect then covers the whole preview.
		if (!(aspectRatio > 0) || aspectRatio == previewRatio) {
			viewport.setCropRect(null);
			cropRect.set(0, 0, previewWidth, previewHeight);
			cropWidth = previewWidth;
			cropHeight = previewHeight;
			return;
		}

		final int width;
		final int height;
		// Trims the height when the target is wider than the preview, otherwise trims the width,
		// rounding to nearest. Example: a 720x1280 preview (ratio 0.5625) with aspect 1.0 gives
		// height 720 and top (1280-720)/2 = 280, so the rect is 0,280,720,1000.
		if (previewRatio < aspectRatio) {
			width = previewWidth;
			height = (int) ((width / aspectRatio) + 0.5f);
		} else {
			height = previewHeight;
			width = (int) ((height * aspectRatio) + 0.5f);
		}
		final int l = (previewWidth - width) / 2;
		final int t = (previewHeight - height) / 2;
		final int r = l + width;
		final int b = t + height;
		cropRect.set(l, t, r, b);
		viewport.setCropRect(cropRect);
		cropWidth = width;
		cropHeight = height;
	}

}
