/*
 * Abstract base for camera back ends. It holds the shared state: the context, a private copy of
 * the preferred configuration, the preview surfaces, a sensor rectangle and an optional handler.
 * One ReentrantLock guards this state. Subclasses implement the lifecycle, preview, focus, zoom,
 * flash, face-detection and capture operations declared here. The nested listener types carry
 * frames, pictures, detected faces, focus outcomes and async results back to callers. The
 * configuration is cloned on the way in and on the way out, so a caller's copy and the camera's
 * copy never alias.
 */
package com.linecorp.yuki.camera.android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ACamera {
    /**
     * Base CameraPreviewListener, You can override it.
     */
    public static class CameraPreviewListener implements OnPreviewListener {
        public boolean onPrePreviewFrame(byte[] data, Camera camera) {
            return false;
        }

        @Override
        public boolean onPreviewFrame(CameraState state, byte[] data) {
            return false;
        }
    }

    /**
     * Callback interface called for camera preview per each frame.
     *
     */
    public interface OnPreviewListener {
        /**
         * called for camera preview per each frame.
         *
         * @param state - {@link com.linecorp.yuki.camera.android.CameraState} which has current camera state
         * @param data - data which is source data of preview
         */
        public boolean onPreviewFrame(CameraState state, byte[] data);
    }

    public static interface OnTakePictureListener {
        /**
         * Callback when start take a picture
         */
        public void onShutter();

        /**
         * Delivers the encoded picture data along with its size, orientation and byte length.
         */
        public boolean onTakePicture(CameraState cameraState, int width, int height, int orientation, int length, byte[] data);

        public void onFail(Exception e);
    }

    /**
     * Callback interface called for OnFaceDetection.
     *
     */
    public static interface OnFaceDetectionListener {
        /**
         * Callback from camera hardware which detected face.
         */
        public void onFaceDetected(CameraState cameraState, CameraMeta.Face[] faces);
    }

    public static interface OnAutoFocusListener {
        public void onFocusSuccess();
        public void onFocusFailed(Exception e);
        public void onFocusCanceled();
    }

    /**
     * Reports an integer result from an asynchronous call such as start.
     */
    public static interface AsyncApiCallback {
        public void onResult(int result); 
    }

    /**
     * These protected fields are assigned by subclasses, and the getters below read them under the
     * same lock.
     */
    protected final Context context;
    protected CameraState cameraState;
    protected CameraPreferredConfig preferredConfig;
    protected SurfaceHolder surfaceHolder;
    protected SurfaceTexture surfaceTexture;
    protected final ReentrantLock lock;
    /**
     * Starts as an empty Rect. getSensorRect returns this same mutable instance without locking.
     */
    protected Rect sensorRect = new Rect();
    /**
     * This is null when the two-argument constructor is used.
     */
    protected Handler cameraHandler;

    public ACamera(Context ctx, CameraPreferredConfig config) {
        this(ctx, config, null);
    }
    
    public ACamera(Context ctx, CameraPreferredConfig config, Handler handler) {
        this.context = ctx;
        // A null config throws a NullPointerException here.
        this.preferredConfig = config.clone();
        this.lock = new ReentrantLock();
        this.cameraHandler = handler;
    }

    /**
     * Exposes the same reentrant lock the getters use. Every lockCamera must be matched by
     * unlockCamera on the same thread, or the getters on other threads block.
     */
    public void lockCamera() {
        lock.lock();
    }

    public void unlockCamera() {
        lock.unlock();
    }

    public CameraState getCameraState() {
        lock.lock();
        try {
            // The lock orders this read with writers, but the returned reference can change right
            // after unlocking.
            return cameraState;
        } finally {
            lock.unlock();
        }
    }

    public CameraPreferredConfig getPreferredConfig() {
        lock.lock();
        try {
            // A copy is returned, so editing it does not change the camera's configuration until
            // setCameraPreferredConfig is called.
            return preferredConfig.clone();
        } finally {
            lock.unlock();
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        lock.lock();
        try {
            return surfaceHolder;
        } finally {
            lock.unlock();
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        lock.lock();
        try {
            return surfaceTexture;
        } finally {
            lock.unlock();
        }
    }

    public void setCameraPreferredConfig(CameraPreferredConfig config) {
        lock.lock();
        // Replaces the stored configuration with a copy taken while the lock is held.
        preferredConfig = config.clone();
        lock.unlock();
    }

    public Rect getSensorRect() {
        return sensorRect;
    }

    /**
     * This function opens camera device.
     *
     * @see android.hardware.Camera
     * @see android.hardware.camera2.CameraDevice
     */
    public abstract void start(AsyncApiCallback callback) throws Exception;

    /**
     * This function stops camera device.
     *
     * @see android.hardware.Camera
     * @see android.hardware.camera2.CameraDevice
     */
    public abstract void stop();

    /**
     * This function returns whether camera device is started or not.
     *
     * @return true - camera started<br>
     *         false - camera stopped
     * @see android.hardware.Camera
     * @see android.hardware.camera2.CameraDevice
     */
    public abstract boolean isStarted();
    public abstract void setOnPreviewListener(OnPreviewListener previewListener);
    public abstract void setUpCameraConfig(CameraPreferredConfig config) throws Exception;
    public abstract void setUpPreCameraConfig(CameraPreferredConfig config) throws Exception;
    /**
     * The two overloads match the surfaceHolder and surfaceTexture fields that the getters expose.
     */
    public abstract void startPreviewWithSurface(final SurfaceHolder surfaceHolder) throws Exception;
    public abstract void startPreviewWithSurface(final SurfaceTexture surfaceTexture) throws Exception;
    public abstract boolean stopPreview();
    public abstract boolean isPreviewStarted();
    public abstract boolean isSupportSystemShutterSound();
    /**
     * There are separate checks for reopening the preview and reopening the whole device, so a
     * caller can judge how much a configuration change requires.
     */
    public abstract boolean isNeededReopenCameraPreview(CameraPreferredConfig config);
    public abstract boolean isNeededReopenCameraDevice(CameraPreferredConfig config);
    /**
     * Decides from an error code and an optional exception whether the camera was taken away.
     */
    public abstract boolean isCameraEvicted(int errorCode, Exception e);
    public abstract boolean isSupportZoom();
    /**
     * This function changes zoom ratio on previewing.
     */
    public abstract void changeZoomRatio(float value);
    public abstract boolean isSupportFlash(String mode);
    public abstract void changeFlashMode(String mode);
    public abstract boolean isSupportFocus(String mode);
    public abstract void changeFocusMode(String mode);
    public abstract void takePicture(OnTakePictureListener listener) throws Exception;
    public abstract void changePreviewFps(int fps);
    public abstract void setOnFaceDetectionListener(OnFaceDetectionListener listener);
    /**
     * The result arrives through OnAutoFocusListener as success, failure with an exception, or
     * cancellation.
     */
    public abstract void requestFocus(List<CameraMeta.Area> rect, OnAutoFocusListener listener);
    public abstract void cancelAndResetFocus();

}
