/*
 * Links camera service callbacks to a render engine and passes preview frames through it. Frames
 * arrive via PreviewCallbackForwarder into previewCallback. It pushes the current capture mode to
 * the sticker pipeline, refreshes the engine's source info when the preview geometry changes,
 * processes the frame and hands the buffer back to the camera. Service callbacks store the latest
 * CameraState, and the getters below fall back to zero or defaults while it is null. Views and
 * outputs attach only while started is true. Each setter records its value in preferredConfig and
 * forwards it to the service only while serviceConnected is true.
 */
package com.linecorp.yuki.camera.effect.android.preview;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.linecorp.andromeda.render.RenderEngine;
import com.linecorp.andromeda.render.RenderOutput;
import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.andromeda.render.common.RenderRotationType;
import com.linecorp.andromeda.render.common.RenderSourceType;
import com.linecorp.andromeda.render.view.RenderTextureView;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.android.ACamera;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.android.CameraMeta;
import com.linecorp.yuki.camera.android.CameraPreferredConfig;
import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.CameraUser;
import com.linecorp.yuki.camera.android.CameraUtils;
import com.linecorp.yuki.camera.android.YukiCameraService;
import com.linecorp.yuki.camera.android.YukiCameraSingletonService;
import com.linecorp.yuki.camera.effect.android.StickerEffectController;
import com.linecorp.yuki.camera.effect.android.VideoQuality;
import com.linecorp.yuki.camera.effect.android.capture.CaptureState;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.AspectRatio2;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * This controls camera and render engine.
 *
 */
public class CameraPreviewController
                                        implements YukiCameraSingletonService.CameraServiceListener {

	public static final String TAG = "a";

	/**
	 * Gates attach, detach, release2 and hasFocusArea; release2 resets it to false.
	 */
	public boolean started = false;

	/** This camera listener delivers YukiCamera's status. */
	public YukiCameraService.ServiceListener serviceListener = null;

    public Context context;
    /** This holds set of views to preview camera on. Added in {@link #attachView(RenderTextureView)} */
    private final Set<RenderTextureView> previewViews = new HashSet<RenderTextureView>();
    /** This holds set of outputs to process frame from camera. Added in {@link #attachOutput(AbstractRenderTarget)} */
    private final Set<AbstractRenderTarget> outputViews = new HashSet<AbstractRenderTarget>();

    /**
     * Becomes null after releaseRender; addRenderOutput and removeRenderOutput then do nothing and
     * return false.
     */
    public RenderEngine renderEngine;
    public YukiCameraSingletonService cameraService;
    public CameraPreferredConfig preferredConfig;
    /**
     * Width per height. Read by getScaledWidth when the render restarts and by getPreviewRect when
     * cropping.
     */
    public AspectRatio2 ratio = AspectRatio2.RATIO_16x9;

    public EffectConfig renderConfig;
    public VideoQuality quality = VideoQuality.VERY_HIGH;
    public RenderSourceType sourceType = RenderSourceType.RAW_DATA;

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected. While it is false, the
     * setters keep their value only in preferredConfig and still return true.
     */
    public boolean serviceConnected;
    /**
     * Set by release2 and never cleared here, so startRender stays a no-op afterwards.
     */
    public boolean released = false;
    /**
     * When true, updateSourceInfo is always given false for mirroring, even for a front camera.
     */
    public boolean noMirror = false;

    /**
     * restartRender sets it; the first onFrameAvailable after a restart takes the rotation and
     * onRecordingStop branch and clears it.
     */
    private boolean frameFlag = false;
    public RecordingListener recordingListener = null;
    /**
     * CaptureFrameCallback delivers a frame only while this is true; access$15400 clears it.
     */
    public boolean capturing = false;

    int sessionId;

    public StickerEffectController effectPipeline;
    private EncodeRenderTarget recorder;

    public FaceDetectionListener faceListener;

    /**
     * Replaced by every service callback and set to null by onFail.
     */
    public CameraState cameraState;
    public CameraUser cameraUser;

    final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        /**
         * Cache most frequently used flags to activate updating source info only when those are changed.
         *
         * @see #getPreviewWidth()
         * @see #getPreviewHeight()
         * @see #getRenderRotation()
         * @see #isFrontFacing()
         */
        int lastWidth = 0;
        int lastHeight = 0;
        RenderRotation lastRotation = RenderRotation.ORIENTATION_0;
        boolean lastFrontFacing = true;

        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {
        	// The mode is pushed on every frame, not only when it changes; a pipeline without a
        	// config reports PREVIEW, code 0.
        	if (effectPipeline != null) {
        		final StickerEffectController pipeline = effectPipeline;
        		final CaptureState.Mode mode;
        		if (pipeline.config == null) {
        			mode = CaptureState.Mode.PREVIEW;
        		} else {
        			mode = pipeline.config.getMode();
        		}
        		if (pipeline.effectService != null) {
        			pipeline.effectService.setRenderConfigToKuru(mode.code);
        		}
        		if (pipeline.listener != null) {
        			pipeline.listener.onStickerEvent(mode);
        		}
        	}

        	final RenderEngine r = renderEngine;
            if (r != null) {
            	// Geometry is tracked only for raw-data sources; the frame is processed whatever
            	// the source type.
            	if (sourceType == RenderSourceType.RAW_DATA) {
					final int width = getPreviewWidth();
					final int height = getPreviewHeight();
					final RenderRotation rotation = getRenderRotation();
					final boolean frontFacing = isFrontFacing();

					// Any one change triggers a single update. For example, switching from the
					// back to the front camera flips frontFacing once, and later frames compare
					// equal again.
					boolean updateRequired = (lastWidth != width
						|| lastHeight != height
						|| lastRotation != rotation
						|| lastFrontFacing != frontFacing);
					if (updateRequired) {
						lastWidth = width;
						lastHeight = height;
						lastRotation = rotation;
						lastFrontFacing = frontFacing;
					}

					if (updateRequired) {
						DebugLog.logDebug(TAG, "onPreviewFrame, updateSourceInfo");
	            		// The cache compares isFrontFacing itself, while the engine gets false
	            		// when noMirror is set, so toggling noMirror alone sends no update.
	            		r.updateSourceInfo(
	    					getPreviewWidth(), getPreviewHeight(), getRenderRotation(), noMirror ? false : isFrontFacing());
	            	}
            	}

            	// The buffer returned by processFrame is the one handed back to the camera below
            	// for reuse as a callback buffer.
            	data = r.processFrame(data);
            }

        	if (camera != null)
            	camera.addCallbackBuffer(data);

            // Called for every preview frame while a listener is set, not just once.
            if (recordingListener != null) {
            	recordingListener.onRecordingStart();
            }
        }

    };

    /** Clears the capturing flag. */
    static boolean access$15400(CameraPreviewController controller) {
    	// Always returns false, so callers can use it only for its side effect.
    	controller.capturing = false;
    	return false;
    }

    /**
     * Attaches a preview view to receive frames from CameraService.
     *
     * @param view The preview view.
     * @return success or not.
     */
    public final boolean attachView(final RenderTextureView view) {
        // A view already in the set, or any view before start, returns false. Otherwise the view
        // is added to the set before attachViewInternal, even if that call then returns false.
        if (started && !previewViews.contains(view)) {
        	previewViews.add(view);
            return attachViewInternal(view);
        }
        return false;
    }

    /**
     * Attaches an output to receive frames from CameraService.
     *
     * @param output The output.
     * @return success or not.
     */
    public final boolean attachOutput(final AbstractRenderTarget output) {
        if (started && !outputViews.contains(output)) {
            // The output gets the preview size before it is added to the engine.
            output.setSize(getPreviewWidth(), getPreviewHeight());
        	outputViews.add(output);
            return addRenderOutput(output.getOutput());
        }
        return false;
    }

    private void detachView(final RenderTextureView view) {
        // Only the engine output is removed and previewViews is left alone. This lets release2
        // call it while looping over that set; removing from a HashSet inside its for-each would
        // throw ConcurrentModificationException.
        if (started && previewViews.contains(view)) {
            if (view != null) {
                removeRenderOutput(view.getOutput());
            }
        }
    }

    /**
     * Detaches an output from receiving frames.
     *
     * @param output The output to detach.
     */
    public final void detachOutput(final AbstractRenderTarget output) {
        // The output leaves the set and the engine but is not released here; callers such as
        // releaseRecorder release it themselves.
        if (started && outputViews.contains(output)) {
        	outputViews.remove(output);
            removeRenderOutput(output.getOutput());
        }
    }

    /**
     * Releases rendering engine, all views and outputs.
     *
     * This will close camera connection.
     */
    public final void release2() {
    	// Set even when not started, which blocks any later startRender.
    	released = true;
        if (started) {
            // Order matters: the camera is closed first so no more frames arrive, and views are
            // detached while renderEngine still exists, since removeRenderOutput does nothing once
            // it is null.
            closeCamera();

            context = null;
            serviceListener = null;


            for (RenderTextureView view : previewViews) {
                detachView(view);
            }
            previewViews.clear();

            // Outputs are released directly instead of being removed from the engine one by one.
            for (AbstractRenderTarget output : outputViews) {
            	output.releaseOutput();
            }
            outputViews.clear();

            // This also sends onRecordingFinish to any recording listener.
            releaseRender();
            effectPipeline = null;

            started = false;
        }
    }

    public final void closeCamera() {
        if (cameraUser != null) {
        	cameraUser.disconnectCamera();
        	cameraUser = null;
        }
    }

    /**
     * restartRender acts only when cameraState is set, but source info is still sent, as zeros and
     * ORIENTATION_0, when it is null.
     */
    private void startRender() {
        if (!released && renderEngine != null) {
        	restartRender();
        	DebugLog.logDebug(TAG, "startRenderByCamera, updateSourceInfo");
            renderEngine.updateSourceInfo(
                getPreviewWidth(), getPreviewHeight(), getRenderRotation(), noMirror ? false : isFrontFacing());
        }

    }

	@Override
	public void onServiceConnected() {
		DebugLog.logDebug(TAG, "onServiceConnected=" + this);
		serviceConnected = true;
	}

	@Override
	public void onServiceDisconnected() {
		DebugLog.logDebug(TAG, "onServiceDisconnected=" + this);
		serviceConnected = false;
	}

	@Override
	public void onStart(CameraState camera) {
		DebugLog.logDebug(TAG, "onStart camera=" + camera);
		// Stored before startRender because the restart and the source info read cameraState.
		cameraState = camera;

		startRender();

		if (serviceListener != null) {
			// The listener gets camera.clone() rather than the stored object; a null state is
			// passed on as null.
			serviceListener.onStart(camera != null ? camera.clone() : null);
		}
	}

	@Override
	public void onStartPreview(CameraState camera) {
		DebugLog.logDebug(TAG, "onStartPreview camera=" + camera);
		cameraState = camera;
		// Starts rendering only if the service reports the camera opened and the engine is not
		// already started.
		if (cameraService != null && cameraService.isCameraOpened() &&
			renderEngine != null && !renderEngine.isStarted()) {
			startRender();
		}
		if (serviceListener != null) {
			serviceListener.onStartPreview(camera != null ? camera.clone() : null);
		}
	}

	@Override
	public void onStopPreview(CameraState camera) {
		DebugLog.logDebug(TAG, "onStopPreview camera=" + camera);
		cameraState = camera;
		if (serviceListener != null) {
			serviceListener.onStopPreview(camera != null ? camera.clone() : null);
		}
	}

	@Override
	public void onChangedConfig(CameraState camera) {
		DebugLog.logDebug(TAG, "onChangedConfig camera=" + camera);
		cameraState = camera;
		if (serviceListener != null) {
			serviceListener.onChangedConfig(camera != null ? camera.clone() : null);
		}
	}

	@Override
	public void onStop(CameraState camera) {
		DebugLog.logDebug(TAG, "onStop camera=" + camera);
		cameraState = camera;
		if (serviceListener != null) {
			serviceListener.onStop(camera != null ? camera.clone() : null);
		}
	}

	@Override
	public void onFail(Exception exception) {
		// With the state cleared, the preview getters return 0 and facing reports false until the
		// next callback.
		cameraState = null;
		if (serviceListener != null) {
			serviceListener.onFail(exception);
		}
	}

    /**
     * Every callback is empty and captureCallback is always null.
     */
    public final class AutoFocusListener implements ACamera.OnAutoFocusListener {
    	private final CaptureCallback captureCallback = null;

		@Override
		public final void onFocusSuccess() {
		}

		@Override
		public final void onFocusFailed(Exception exception) {
		}

		@Override
		public final void onFocusCanceled() {
		}

    }

    public final class FaceDetectionListener implements ACamera.OnFaceDetectionListener {
    	/**
    	 * Must be assigned before the first callback, because onFaceDetected dereferences it
    	 * without a null check.
    	 */
    	CameraPreviewController controller;

		@Override
		public final void onFaceDetected(CameraState camera, CameraMeta.Face[] faces) {
			if (controller.cameraService != null) {
				// Both the sensor rect and the preview rect are computed and their results
				// discarded.
				controller.cameraService.getCameraSensorRect();
			}
			controller.getPreviewRect();
		}

    }

	/**
	 * Callers check renderEngine for null first. A null cameraState makes this a no-op and leaves
	 * frameFlag unchanged.
	 */
	public final void restartRender() {
		if (cameraState != null) {
			renderEngine.stop();
			frameFlag = true;
    		// Passes the width scaled by ratio and the upright source width, both from
    		// getScaledWidth and getSourceWidth.
    		renderEngine.start(getScaledWidth(), getSourceWidth());
		}
	}

	private boolean attachViewInternal(final RenderTextureView view) {
	    if (view == null) {
	    	return false;
	    }

	    final RenderOutput output = view.getOutput();

	   	if (output != null) {
	   		output.setFrameAvailableListener(new RenderOutput.OnFrameAvailableListener() {
	   			@Override
	   			public final void onFrameAvailable(RenderOutput output) {
	   				if (recordingListener != null) {
	   					// Only the first frame after restartRender reports stop; every later frame
	   					// reports pause.
	   					if (frameFlag) {
	   						frameFlag = false;

	   						// renderConfig must be non-null here, since it is read without a
	   						// check.
	   						if (renderConfig.rotation != 0) {
	   							RenderRotationType targetRotation = RenderRotationType.R0;

								final CameraState camera = cameraState;
	   							if (camera != null) {
		   							// Example: back camera at orientation 90 gives 0, and 0/90%4
		   							// is 0. Front at 270 gives 360, and 4%4 is 0. Back at 0 gives
		   							// -90, and Java's -1%4 is -1, so no id matches and R0 remains.
		   							final int preRotDegree = camera.cameraOrientation +
		   															(isFrontFacing() ? 90 : -90); // FRONT : 90, BACK : -90

		   							for (final RenderRotationType rotationType : RenderRotationType.values()) {
		   								if ((preRotDegree / 90 % 4) == rotationType.id) {
		   									targetRotation = rotationType;
		   									break;
		   								}
		   							}
	   							}

	   							output.setRotationType(targetRotation);
	   						}

	   						recordingListener.onRecordingStop();
	   					} else {
	   						recordingListener.onRecordingPause();
	   					}
	   				}
	   			}
	   		});
	   	}

	   	// The view's output is fetched again and passed to the engine even if it was null above.
	   	return addRenderOutput(view.getOutput());
	}

	/**
	 * Returns whether an engine existed to take the output, not whether the engine accepted it.
	 */
	private boolean addRenderOutput(RenderOutput output) {
		if (renderEngine != null) {
			renderEngine.addOutput(output);
			return true;
		}
		return false;
	}

	private boolean removeRenderOutput(RenderOutput output) {
		if (renderEngine != null) {
			renderEngine.removeOutput(output);
			return true;
		}
		return false;
	}

	private int getScaledWidth() {
		final CameraState camera = cameraState;
		if (camera == null) {
			return 0;
		}

		// Orientation 0 or 180 uses previewWidth, 90 or 270 uses previewHeight. For example,
		// orientation 90, previewHeight 720 and ratio.ratio 0.75 give 960, truncated by the int
		// cast.
		if (camera.cameraOrientation % 180 == 0) {
			return (int)(camera.previewWidth / ratio.ratio);
		}

		return (int)(camera.previewHeight / ratio.ratio);
	}

	private int getSourceWidth() {
		final CameraState camera = cameraState;
		if (camera == null) {
			return 0;
		}

		// Returns the preview dimension that lies horizontally after the camera orientation is
		// applied.
		if (camera.cameraOrientation % 180 == 0) {
			return camera.previewWidth;
		}

		return camera.previewHeight;
	}

	public final RenderRotation getRenderRotation() {
		return (cameraState != null) ?
				RenderRotation.fromDegree(cameraState.cameraOrientation) :
				RenderRotation.ORIENTATION_0;
	}

	public final int getPreviewWidth() {
		return (cameraState != null) ? cameraState.previewWidth : 0;
	}

	public final int getPreviewHeight() {
		return (cameraState != null) ? cameraState.previewHeight : 0;
	}

	public final boolean isFrontFacing() {
		// A null state counts as back-facing.
		return (cameraState != null && cameraState.facing == CameraFacing.FRONT);
	}

	private void releaseRender() {
        if (renderEngine != null) {
            renderEngine.release();
            renderEngine = null;
        }

        if (recordingListener != null) {
        	recordingListener.onRecordingFinish();
        }
	}

    public final CameraState getCameraState2() {
        // Returns camera.clone() of the stored state, or null when no state is known.
        return cameraState != null ? cameraState.clone() : null;
    }

    public final boolean setFacing(final CameraFacing facing) {
    	final CameraPreferredConfig config = preferredConfig;
    	if (config != null) {
    		config.setFacing(facing);
    		// While disconnected, the facing stays in preferredConfig and true is returned without
    		// touching the service.
    		if (!serviceConnected) {
				return true;
			}

    		final YukiCameraSingletonService service = cameraService;
    		if (service != null) {
        		// A clone of the whole preferred config is pushed, not only the facing.
        		service.setPreferredConfig(config.clone());
				return true;
    		}
    	}
    	// Reached when there is no preferred config, or when connected without a service.
    	return false;
    }

    public final CameraFacing getFacing() {
		// Needs both a service and a known state; otherwise the service's default facing is
		// returned.
		if (cameraService != null && cameraState != null) {
			return cameraState.facing;
		}
		return YukiCameraSingletonService.CAMERA_DEFAULT_FACING;
	}

    public static boolean hasFrontAndBackCamera() {
		return CameraUtils.isSupportedFacing(CameraFacing.FRONT) && CameraUtils.isSupportedFacing(CameraFacing.BACK);
	}

    public final boolean hasFocusArea() {
    	// A camera that reports zero focus areas returns false.
    	if (started && cameraState != null) {
    		return cameraState.maxNumFocusArea > 0;
    	}
    	return false;
    }

    public final boolean setFlashMode2(final String flashMode) {
		final CameraPreferredConfig config = preferredConfig;
		if (config != null) {
			config.setFlashMode(flashMode);
    		if (!serviceConnected) {
				return true;
			}

			final YukiCameraSingletonService service = cameraService;
			if (service != null) {
				// Only the flash mode is sent, while setFacing and setScreenRatio push the whole
				// config.
				service.setFlashMode(flashMode);
				return true;
			}
		}
		return false;
	}

    public final boolean setZoomRatio2(final float zoomRatio) {
    	// Clamped to at least 1.0 and then to the camera's maximum. For example, 0.5 becomes 1.0,
    	// and 8 with maxZoomRatio 4 becomes 4.
    	float zoom = zoomRatio < 1.0f ? 1.0f : zoomRatio;

    	if (cameraState != null) {
    		if (zoom > cameraState.maxZoomRatio) {
    			zoom = cameraState.maxZoomRatio;
    		}
    		// The cached state is updated at once, before the service applies the zoom.
    		cameraState.zoomRatio = zoom;
    	}

    	final CameraPreferredConfig config = preferredConfig;
		if (config != null) {
			config.setZoomRatio(zoom);
    		if (!serviceConnected) {
				return true;
			}

			final YukiCameraSingletonService service = cameraService;
			if (service != null) {
				service.setZoomRatio(zoom);
				return true;
			}
		}
		return false;
	}

    public final boolean isZoomSupported() {
    	return (cameraState != null) ? cameraState.isZoomSupported : false;
    }

    public final boolean setFps(final int fps) {
		final CameraPreferredConfig config = preferredConfig;
		if (config != null) {
			config.setFps(fps);
    		if (!serviceConnected) {
				return true;
			}

			final YukiCameraSingletonService service = cameraService;
			if (service != null) {
				service.setPreviewFps(fps);
				return true;
			}
		}
		return false;
	}

    /**
     * Sets rendering output's scale ratio and apply to interface UI.
     *
     * @param ratio The aspect ratio, width per height.
     * @return by support or not by support.
     */
    public final boolean setScreenRatio(final AspectRatio2 ratio) {
    	// Assigned first because restartRender reads ratio through getScaledWidth.
    	this.ratio = ratio;

        if (renderEngine != null) {
        	restartRender();
        }

    	final CameraPreferredConfig config = preferredConfig;
		if (config != null) {
			DebugLog.logDebug(TAG, "setScreenRatio, updateSourceInfo");
			// Source info is refreshed only when a preferred config exists, even though the render
			// already restarted.
			if (renderEngine != null) {
	            renderEngine.updateSourceInfo(
	                getPreviewWidth(), getPreviewHeight(), getRenderRotation(), noMirror ? false : isFrontFacing());
			}

			config.setDisplayPreviewRatio(ratio.ratio);

    		if (!serviceConnected) {
				return true;
			}

			final YukiCameraSingletonService service = cameraService;
			if (service != null) {
	    		service.setPreferredConfig(config.clone());
				return true;
			}
		}
		return false;
    }

    /**
     * Returns a rectangle which is greatest area rectangle in preview size by aspect ratio.
     *
     * @return preview rect
     * @see #setScreenRatio(AspectRatio2)
     */
    public final Rect getPreviewRect() {
    	final CameraState camera = cameraState;

    	if (camera == null) {
    		return new Rect(0, 0, 0, 0);
    	}

    	// Swap width and height when the displayed rotation does not match the render rotation.
    	boolean isRotated;
    	// renderConfig must be non-null below. The swap happens when renderConfig.rotation is 0
    	// and the displayed rotation is 90 or 270, or when renderConfig.rotation is nonzero and
    	// the displayed rotation is 0 or 180.
    	int width = camera.previewWidth;
    	int height = camera.previewHeight;

    	if (renderConfig.rotation == 0) {
    		if (camera.previewDisplayedRotation == 90 || camera.previewDisplayedRotation == 270) {
    			isRotated = true;
    		} else {
    			isRotated = false;
    		}
    	} else {
    		if (camera.previewDisplayedRotation == 0 || camera.previewDisplayedRotation == 180) {
    			isRotated = true;
    		} else {
    			isRotated = false;
    		}
    	}

    	if (isRotated) {
    		int temp = width;
    		width = height;
    		height = temp;
    	}

    	final float cameraRatio = (float)width / (float)height;
    	final float wantedRatio = ratio.ratio;

    	// Do not crop if the ratio is invalid or the same ratio with camera's
    	if (!(wantedRatio > 0) || wantedRatio == cameraRatio) {
    		return new Rect(0, 0, width, height);
    	}

    	int rectWidth, rectHeight;

    	// half round. x.5 -> x+1
    	if (cameraRatio < wantedRatio) {
    		// vertical cropping
    		rectWidth = width;
    		// Example: 1280x720 shown at 90 with render rotation 0 swaps to 720x1280, ratio
    		// 0.5625. A wanted ratio of 1.0 gives 720x720 at y=(1280-720)/2=280, so
    		// Rect(0,280,720,1000).
    		rectHeight = (int) ((rectWidth / wantedRatio) + 0.5f);
    	} else {
    		// horizontal cropping
    		rectHeight = height;
    		rectWidth = (int) ((rectHeight * wantedRatio) + 0.5f);
    	}

    	// Integer division centres the crop, dropping an odd leftover pixel on the right or
    	// bottom.
    	final int x = (width - rectWidth) / 2;
    	final int y = (height - rectHeight) / 2;
    	return new Rect(x, y, x + rectWidth, y + rectHeight);
    }

	private void releaseRecorder() {
    	if (recorder != null) {
    		// detachOutput acts only while started, but the recorder is released and cleared in
    		// every case.
    		detachOutput(recorder);
    		recorder.releaseOutput();
    		recorder = null;
    	}
    }

    /**
     * Stops video recording.
     */
    public final void stopVideoRecording() {
    	DebugLog.logDebug(TAG, "stopVideoRecording");

    	if (!isVideoRecording()) {
    		return;
    	}

    	final EncodeRenderTarget target = recorder;
    	// Only a recorder with an engine gets its track released and its engine's fail called with
    	// null before detaching.
    	if (target.engine != null) {
    		target.track.release();
    		target.engine.fail(null);
    	}
    	releaseRecorder();
    }

    /**
     * @return whether video is being recorded.
     */
    public final boolean isVideoRecording() {
    	// True only when a recorder exists and reports its engine active.
    	return (recorder != null && recorder.isEngineActive());
    }

    /**
     * Sets a preview size to CameraService.
     *
     * @param width Preview width in pixels.
     * @param height Preview height in pixels.
     * @param previewRatio Preview ratio width per height.
     * @return by support or not by support.
     */
    public final boolean setPreviewSize(final int width, final int height, final float previewRatio) {
    	final CameraPreferredConfig config = preferredConfig;
    	if (config != null) {
    		config.setPreviewWidth(width);
    		config.setPreviewHeight(height);
    		// The preferred config keeps all three values even when disconnected; when connected,
    		// a clone of it goes to the service.
    		config.setDisplayPreviewRatio(previewRatio);

    		if (!serviceConnected) {
				return true;
			}

			final YukiCameraSingletonService service = cameraService;
    		if (service != null) {
        		service.setPreferredConfig(config.clone());
				return true;
    		}
    	}
    	return false;
    }

    public final void onVideoRecordingFinished() {
    	DebugLog.logDebug(TAG, "onVideoRecordingFinished");
    	releaseRecorder();
    }

	/**
	 * Here onRecordingStart fires on every preview frame, stop and pause come from the view's
	 * frame-available listener, and finish comes from releaseRender.
	 */
	public interface RecordingListener {
		void onRecordingStart();
		void onRecordingPause();
		void onRecordingStop();
		void onRecordingFinish();
	}

	public interface CaptureListener {
		void onCaptureStart();
		/**
		 * sessionId is taken from the controller when the frame is delivered.
		 */
		void onFrameCaptured(
				ByteBuffer data, int imageWidth, int imageHeight, int planeWidth, int planeHeight,
				CameraState camera, int sessionId);
	}

	public interface CaptureCallback {
	}
}
