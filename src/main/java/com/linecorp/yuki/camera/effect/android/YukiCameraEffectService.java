package com.linecorp.yuki.camera.effect.android;

import android.app.Activity;
import android.view.ViewGroup;

import com.linecorp.andromeda.render.view.RenderTextureView;
import com.linecorp.opengl.EglRenderer;
import com.linecorp.yuki.andromeda.video.filter.YukiFilterManager;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.android.CameraPreferredConfig;
import com.linecorp.yuki.camera.android.YukiCameraSingletonService;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectOptions;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.handgesture.HandGestureTracker;

/**
 * A camera preview with effects shown in a container view: the preview controller drives the
 * camera and the render engine into a RenderTextureView, the filter manager runs the trackers and
 * the effect engine. The encoders share the GL context of eglRenderer.
 */
public class YukiCameraEffectService extends CameraEffectService {
    public static final String TAG = "YukiCameraEffectService";

    public final Activity activity;
    public CameraPreviewController cameraController;
    public YukiFilterManager filterManager;
    public CameraEffectListener listener;
    public HandGestureTracker.HandGestureListener handGestureListener;
    /** The renderer whose GL context the camera frames are drawn in. */
    public EglRenderer eglRenderer;

    public YukiCameraEffectService(Activity activity, ViewGroup container, EffectOptions options, EffectConfig config) {
        this.activity = activity;
        CameraPreferredConfig preferredConfig = new CameraPreferredConfig();
        if (options != null) {
            if (options.fps > 0) {
                preferredConfig.setFps(options.fps);
            }
            if (options.category != null) {
                preferredConfig.setFacing(options.category == CaptureIntents.CameraFacing2.FRONT
                        ? CameraFacing.FRONT : CameraFacing.BACK);
            }
        }
        cameraController = new CameraPreviewController();
        cameraController.context = activity.getApplicationContext();
        cameraController.cameraService = YukiCameraSingletonService.getInstance();
        cameraController.preferredConfig = preferredConfig;
        cameraController.renderConfig = config;
        filterManager = new YukiFilterManager(activity.getApplicationContext(), config.serviceType,
                cameraController, config.engineConfig);

        RenderTextureView preview = new RenderTextureView(activity);
        container.removeAllViews();
        container.addView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cameraController.attachView(preview);
    }

    @Override
    public YukiEffectService getEffectService() {
        return filterManager != null ? filterManager.effectService : null;
    }

    public EglRenderer getEglRenderer() {
        return eglRenderer;
    }

    public void startCamera() {
        cameraController.released = false;
        cameraController.cameraUser = YukiCameraSingletonService.getInstance().connectCamera(
                cameraController.context, cameraController.preferredConfig.clone(), cameraController,
                null, null, null);
    }

    public void stopCamera() {
        cameraController.closeCamera();
    }

    public void release() {
        stopCamera();
        cameraController.release2();
        listener = null;
    }

    /**
     * Set by a screen that chose the screen ratio itself.
     */
    public boolean screenRatioSet;

    /**
     * The JPEG file takePicture writes.
     */
    public String outputImagePath;

    /**
     * Captures the next preview frame, at the controller's screen ratio, into outputImagePath as
     * a JPEG; the listener hears onCompleteToTakePicture or onFailToTakePicture. A request while
     * the camera is not running or a capture is in flight is dropped.
     */
    public void takePicture() {
        final CameraPreviewController controller = cameraController;
        final com.linecorp.yuki.camera.android.CameraState state = controller.getCameraState2();
        if (!controller.started || controller.capturing || state == null) {
            return;
        }
        CameraPreviewController.CaptureListener capture = new CameraPreviewController.CaptureListener() {
            @Override
            public void onCaptureStart() {
            }

            @Override
            public void onFrameCaptured(java.nio.ByteBuffer data, int imageWidth, int imageHeight, int planeWidth,
                                        int planeHeight, com.linecorp.yuki.camera.android.CameraState camera, int sessionId) {
                // The frame holds RGBA rows of planeWidth pixels; the picture is its first
                // imageWidth by imageHeight pixels.
                try (java.io.OutputStream out = new java.io.FileOutputStream(outputImagePath)) {
                    android.graphics.Bitmap plane = android.graphics.Bitmap.createBitmap(planeWidth, planeHeight,
                            android.graphics.Bitmap.Config.ARGB_8888);
                    data.rewind();
                    plane.copyPixelsFromBuffer(data);
                    android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(plane, 0, 0, imageWidth, imageHeight);
                    picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
                } catch (java.io.IOException | RuntimeException e) {
                    if (listener != null) {
                        listener.onFailToTakePicture(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onCompleteToTakePicture();
                }
            }
        };
        com.linecorp.yuki.camera.effect.android.preview.ImageReaderTarget target =
                new com.linecorp.yuki.camera.effect.android.preview.ImageReaderTarget(
                        new com.linecorp.yuki.camera.effect.android.preview.CaptureReadyCallback(controller, capture));
        // An unmirrored preview gives a frame flipped on X, as in the common service's capture.
        if (!(controller.isFrontFacing() && !controller.noMirror) && target.output != null) {
            target.output.setFlipType(com.linecorp.andromeda.render.common.RenderFlipType.X);
        }
        controller.capturing = true;
        target.setSize((int) (state.previewHeight / controller.ratio.ratio), state.previewHeight);
        target.frameListener = new com.linecorp.yuki.camera.effect.android.preview.CaptureFrameCallback(controller,
                android.os.SystemClock.uptimeMillis(), capture, state, target);
        target.setRotation(com.linecorp.andromeda.render.common.RenderRotationType.R0);
        if (!controller.attachOutput(target)) {
            target.release();
        }
    }
}
