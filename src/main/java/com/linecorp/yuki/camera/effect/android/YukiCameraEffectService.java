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
}
