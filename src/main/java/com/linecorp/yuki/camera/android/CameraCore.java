/*
 * Wraps the legacy android.hardware.Camera API as an ACamera. start opens the camera for the
 * preferred facing, then setUpCameraConfig pushes every setting to the device, reads the accepted
 * values back and stores them in cameraState. The change methods record the request in
 * preferredConfig first and touch the device only once cameraState exists. Calls run in the order
 * start, startPreviewWithSurface, then stopPreview and stop. Preview and face-detection listeners
 * wait as pending values until a surface is attached, and every mutable field is read and written
 * under lock.
 */
package com.linecorp.yuki.camera.android;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraCore extends ACamera {
    private static final String TAG = CameraCore.class.getSimpleName();

    private Camera camera;
    /**
     * Index of the opened device, chosen in start and reused by setUpCameraConfig for its
     * orientation and facing lookups.
     */
    private int cameraId;
    /**
     * Last code from the camera error callback, reset to 0 by start; stop rethrows release
     * failures only while it is still 0.
     */
    private int lastError;

    public CameraCore(Context context, CameraPreferredConfig config) {
        super(context, config);
    }

    @Override
    public boolean isStarted() {
        lock.lock();
        try {
            return (camera != null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isPreviewStarted() {
        lock.lock();
        try {
            return (this.surfaceHolder != null || this.surfaceTexture != null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isNeededReopenCameraDevice(CameraPreferredConfig newConfig) {
        return CameraPreferredConfig.isNeededToReopenCameraDevice(getPreferredConfig(), newConfig);
    }

    @Override
    public boolean isNeededReopenCameraPreview(CameraPreferredConfig newConfig) {
        return CameraPreferredConfig.isNeededToReopenCameraPreview(getPreferredConfig(), newConfig);
    }

    @Override
    public void start(final AsyncApiCallback callback) throws Exception {
        lock.lock();
        try {
            // camera is assigned before configuration, so if setUpCameraConfig throws, isStarted
            // stays true and stop can still release the device.
            cameraId = CameraUtils.getCameraIdByFacing(preferredConfig.getFacing());

            camera = Camera.open(cameraId);
            lastError = 0;

            // The error callback can fire later with a nonzero code, so callback may receive both
            // 0 from this method and an error afterwards.
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    lastError = error;

                    if (callback != null) {
                        callback.onResult(error);
                    }
                }
            });

            setUpCameraConfig(preferredConfig);
        } finally {
            lock.unlock();
        }

        // Reports 0 only after open and configuration both succeed; an exception from either
        // propagates instead.
        if (callback != null) {
            callback.onResult(0);
        }
    }

    @Override
    public boolean isSupportZoom() {
        // Answers from the snapshot taken at the last setUpCameraConfig, not by querying the
        // device.
        if (cameraState == null) {
            return false;
        } else {
            return cameraState.isZoomSupported;
        }
    }

    @Override
    public boolean isSupportFlash(String mode) {
        if (cameraState == null) {
            return false;
        }

        lock.lock();
        try {
            if (camera != null) {
                // Queries live parameters, so any failure reading them yields false.
                return CameraUtils.isSupportedFlashMode(camera.getParameters(), mode);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isSupportFocus(String mode) {
        if (cameraState == null || camera == null) {
            return false;
        }

        lock.lock();
        try {
            if (camera != null) {
                return CameraUtils.isSupportedFocusMode(camera.getParameters(), mode);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void changeZoomRatio(float ratio) {
        lock.lock();
        try {
            // Stored even before configuration, so the next setUpCameraConfig applies the ratio.
            preferredConfig.setZoomRatio(ratio);

            // Without cameraState the device is not configured yet; the request waits in
            // preferredConfig.
            if (cameraState == null) return;

            Camera.Parameters cameraParameters = camera.getParameters();

            if (cameraParameters.isZoomSupported() == false) {
                return;
            }

            int zoomLevel = CameraUtils.getZoomLevel(cameraParameters, preferredConfig.getZoomRatio());

            cameraParameters.setZoom(zoomLevel);
            camera.setParameters(cameraParameters);

            cameraState.zoomLevel = zoomLevel;
            // Records the requested ratio, while setUpCameraConfig records the ratio derived from
            // the chosen level. If the level cannot match the ratio exactly, the two can differ.
            cameraState.zoomRatio = ratio;
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void changeFlashMode(String mode) {
        lock.lock();
        try {
            preferredConfig.setFlashMode(mode);

            if (cameraState == null) return;

            Camera.Parameters cameraParameters = camera.getParameters();

            // With torch on, flash is switched off and committed, then the code waits 100 ms
            // before applying the new mode.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);

                Thread.sleep(100);
            }

            String flashMode = CameraUtils.getReasonableFlashMode(cameraParameters, preferredConfig.getFlashMode());

            // When no reasonable mode is found, the parameters are still committed, so a torch
            // turned off above stays off, and cameraState.flashMode gets the empty result.
            if (TextUtils.isEmpty(flashMode) == false) {
                cameraParameters.setFlashMode(flashMode);
            }

            camera.setParameters(cameraParameters);

            cameraState.flashMode = flashMode;
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void changePreviewFps(int newFps) {
        lock.lock();
        try {
            preferredConfig.setFps(newFps);

            if (cameraState == null) return;

            Camera.Parameters cameraParameters = camera.getParameters();

            // Index 0 is the minimum and index 1 the maximum of the chosen range, matching
            // setPreviewFpsRange.
            int[] fpsRange = CameraUtils.getReasonableFpsRange(cameraParameters, preferredConfig.getFps());
            cameraParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);

            camera.setParameters(cameraParameters);

            cameraState.minFps = fpsRange[0];
            cameraState.maxFps = fpsRange[1];
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void changeFocusMode(String mode) {
        lock.lock();
        try {
            preferredConfig.setFocusMode(mode);

            if (cameraState == null) return;

            Camera.Parameters cameraParameters = camera.getParameters();

            String focusMode = CameraUtils.getReasonableFocusMode(cameraParameters, preferredConfig.getFocusMode());

            // If no reasonable mode exists, nothing is written and cameraState.focusMode keeps its
            // old value.
            if (TextUtils.isEmpty(focusMode) == false) {
                cameraParameters.setFocusMode(focusMode);

                camera.setParameters(cameraParameters);

                cameraState.focusMode = focusMode;
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * The one auto-focus request in flight; each new request replaces it, and a callback reports
     * only while it is still this value.
     */
    InternalAutoFocusCallback progressedAutoFocusCallback;

    /**
     * Reports one auto-focus attempt to its listener exactly once, through success, failure or
     * cancel.
     */
    class InternalAutoFocusCallback implements Camera.AutoFocusCallback {
        private final OnAutoFocusListener listener;

        public InternalAutoFocusCallback(OnAutoFocusListener listener) {
            this.listener = listener;
        }

        /**
         * Takes no lock itself; the callers requestFocus, cancelAndResetFocus, stopPreview and
         * stop already hold it. Does nothing once no request is in flight.
         */
        public void cancel() {
            if (progressedAutoFocusCallback == null) {
                return;
            }

            if (listener != null) {
                listener.onFocusCanceled();
            }

            progressedAutoFocusCallback = null;
        }

        public void fail(Exception e) {
            if (progressedAutoFocusCallback == null) {
                return;
            }

            if (listener != null) {
                listener.onFocusFailed(e);
            }

            progressedAutoFocusCallback = null;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Locks so the identity check and the clear cannot interleave with a new requestFocus;
            // results from superseded requests are dropped.
            lock.lock();
            try {
                if (progressedAutoFocusCallback != this) {
                    return;
                }

                if (listener != null) {
                    if (success) {
                        listener.onFocusSuccess();
                    } else {
                        listener.onFocusFailed(new Exception("Focus failed from camera."));
                    }
                }

                progressedAutoFocusCallback = null;
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void requestFocus(List<CameraMeta.Area> focusAreaList, OnAutoFocusListener listener) {
        lock.lock();
        try {
            // isPreviewStarted takes lock again while it is held here.
            if (isPreviewStarted() == false) {
                if (listener != null) {
                    listener.onFocusFailed(new Exception("Maybe, Camera has not been initialized yet."));
                }

                return;
            }

            // Cancelling first lets the earlier listener hear onFocusCanceled before it is
            // replaced.
            if (progressedAutoFocusCallback != null) {
                progressedAutoFocusCallback.cancel();
                progressedAutoFocusCallback = null;
            }

            progressedAutoFocusCallback = new InternalAutoFocusCallback(listener);

            Camera.Parameters cameraParams = camera.getParameters();

            // Without auto focus the request ends here, and progressedAutoFocusCallback is cleared.
            if (CameraUtils.isSupportedFocusMode(cameraParams, Camera.Parameters.FOCUS_MODE_AUTO) == false) {
                if (listener != null) {
                    listener.onFocusFailed(new Exception("Current Camera State can not support focus mode auto. current focus mode: " + cameraState.focusMode));
                }

                progressedAutoFocusCallback = null;
                return;
            }

            // Focus mode is forced to auto here; cancelAndResetFocus later restores the preferred
            // mode.
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            // The same list feeds focus and metering areas, each trimmed to the device limit. For
            // example, with 5 areas and maxNumFocusArea 2, only the first 2 become focus areas. A
            // null or empty list passes null, which clears any areas set earlier.
            if (cameraState.maxNumFocusArea > 0) {
                if (focusAreaList != null && (focusAreaList.isEmpty() == false)) {
                    if (focusAreaList.size() > cameraState.maxNumFocusArea) {
                        cameraParams.setFocusAreas(toCameraArea(focusAreaList.subList(0, cameraState.maxNumFocusArea)));
                    } else {
                        cameraParams.setFocusAreas(toCameraArea(focusAreaList));
                    }
                } else {
                    cameraParams.setFocusAreas(null);
                }
            }

            if (cameraState.maxNumMeteringArea > 0) {
                if (focusAreaList != null && (focusAreaList.isEmpty() == false)) {
                    if (focusAreaList.size() > cameraState.maxNumMeteringArea) {
                        cameraParams.setMeteringAreas(toCameraArea(focusAreaList.subList(0, cameraState.maxNumMeteringArea)));
                    } else {
                        cameraParams.setMeteringAreas(toCameraArea(focusAreaList));
                    }
                } else {
                    cameraParams.setMeteringAreas(null);
                }
            }

            camera.setParameters(cameraParams);
            camera.autoFocus(progressedAutoFocusCallback);
        } catch (Exception e) {
            // fail runs before the field is cleared, because fail does nothing once the field is
            // null. cancelAndResetFocus then undoes the auto mode and focus areas.
            progressedAutoFocusCallback.fail(e);
            progressedAutoFocusCallback = null;
            cancelAndResetFocus();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rects pass through unchanged, so callers must already use the Camera.Area coordinate space
     * (-1000 to 1000). Null input gives an empty list.
     */
    private List<Camera.Area> toCameraArea(List<CameraMeta.Area> areas) {
        List<Camera.Area> cameraAreas = new ArrayList<>();

        if (areas != null && areas.size() > 0) {
            for (CameraMeta.Area area : areas) {
                cameraAreas.add(new Camera.Area(area.rect, area.weight));
            }
        }

        return cameraAreas;
    }

    @Override
    public void cancelAndResetFocus() {
        lock.lock();
        try {
            if (isPreviewStarted() == false) {
                return;
            }

            if (progressedAutoFocusCallback != null) {
                progressedAutoFocusCallback.cancel();
                progressedAutoFocusCallback = null;
            }

            // Clears focus areas but not metering areas, then reapplies the preferred focus mode
            // through changeFocusMode, replacing the auto mode set by requestFocus.
            camera.cancelAutoFocus();

            Camera.Parameters cameraParams = camera.getParameters();
            cameraParams.setFocusAreas(null);

            camera.setParameters(cameraParams);

            changeFocusMode(preferredConfig.getFocusMode());
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isSupportSystemShutterSound() {
        // Returns true on every device, with no check.
        return true;
    }

    @Override
    public void setUpPreCameraConfig(CameraPreferredConfig newConfig) throws Exception {
        // nothing to do
    }

    @Override
    public void setUpCameraConfig(CameraPreferredConfig newConfig) throws Exception {
        lock.lock();
        try {
            // Needs an opened camera; start calls this right after Camera.open.
            preferredConfig = newConfig.clone();

            Camera.Parameters cameraParameters = camera.getParameters();

            Camera.CameraInfo cameraInfo = CameraUtils.getCameraInfo(cameraId);
            // The rotation is set on the device and also passed to the size helpers, so preview
            // and picture sizes are chosen relative to the displayed orientation.
            int displayRotation = CameraUtils.getCameraDisplayOrientation(context, cameraId);

            camera.setDisplayOrientation(displayRotation);

            // preview format
            cameraParameters.setPreviewFormat(
                    CameraUtils.getReasonablePreviewFormat(cameraParameters, preferredConfig.getPreviewFormat()));

            // preview size
            Camera.Size reasonablePreviewSize =
                    CameraUtils.getReasonablePreviewSize(cameraParameters,
                            displayRotation,
                            preferredConfig.getPreviewWidth(),
                            preferredConfig.getPreviewHeight());

            cameraParameters.setPreviewSize(reasonablePreviewSize.width, reasonablePreviewSize.height);

            // picture format
            cameraParameters.setPictureFormat(
                    CameraUtils.getReasonablePictureFormat(cameraParameters, preferredConfig.getPictureFormat()));

            // picture size
            int pictureWidth = preferredConfig.getPictureWidth();
            int pictureHeight = preferredConfig.getPictureHeight();
            boolean usePreviewSize = false;

            // A picture size of zero or below falls back to the preview size. For example, picture
            // 0x0 with preview 1280x720 requests 1280x720 with usePreviewSize true.
            if (pictureWidth <= 0 || pictureHeight <= 0) {
                // if not configured, make preview size for pictureSize.
                pictureWidth = preferredConfig.getPreviewWidth();
                pictureHeight = preferredConfig.getPreviewHeight();
                usePreviewSize = true;
            }

            Camera.Size reasonablePictureSize =
                    CameraUtils.getReasonablePictureSize(
                            cameraParameters,
                            displayRotation,
                            pictureWidth,
                            pictureHeight,
                            usePreviewSize);

            cameraParameters.setPictureSize(reasonablePictureSize.width, reasonablePictureSize.height);

            // picture jpeg quality
            cameraParameters.setJpegQuality(preferredConfig.getPictureJpegQuality());

            // fps
            int[] fpsRange = CameraUtils.getReasonableFpsRange(cameraParameters, preferredConfig.getFps());
            cameraParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);

            // zoom
            if (cameraParameters.isZoomSupported()) {
                int zoomLevel = CameraUtils.getZoomLevel(cameraParameters, preferredConfig.getZoomRatio());
                cameraParameters.setZoom(zoomLevel);
            }

            // focus
            String focusMode = CameraUtils.getReasonableFocusMode(cameraParameters, preferredConfig.getFocusMode());

            if (TextUtils.isEmpty(focusMode) == false) {
                cameraParameters.setFocusMode(focusMode);
            }

            // flash
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);

                Thread.sleep(100);
            }

            String flashMode = CameraUtils.getReasonableFlashMode(cameraParameters, preferredConfig.getFlashMode());

            if (TextUtils.isEmpty(flashMode) == false) {
                cameraParameters.setFlashMode(flashMode);
            }

            // execute. to real camera device configuration.
            camera.setParameters(cameraParameters);

            // Reads the parameters back, so cameraState holds what the device accepted; the fps
            // bounds alone come from the requested range.
            cameraParameters = camera.getParameters();

            Camera.Size previewSize = cameraParameters.getPreviewSize();
            Camera.Size pictureSize = cameraParameters.getPictureSize();
            CameraFacing cameraFacing = CameraUtils.getCameraFacingById(cameraId);

            // Built only after every step succeeds; on any exception cameraState keeps its
            // previous value, possibly null, and the exception goes to the caller.
            cameraState = new CameraState(
                    String.valueOf(cameraId),
                    cameraInfo.orientation,
                    previewSize.width,
                    previewSize.height,
                    cameraParameters.getPreviewFormat(),
                    displayRotation,
                    pictureSize.width,
                    pictureSize.height,
                    cameraParameters.getPictureFormat(),
                    cameraParameters.getJpegQuality(),
                    cameraFacing,
                    fpsRange[0],
                    fpsRange[1],
                    cameraParameters.isZoomSupported(),
                    cameraParameters.getZoom(),
                    CameraUtils.getZoomRatio(cameraParameters, cameraParameters.getZoom()),
                    cameraParameters.getMaxZoom(),
                    CameraUtils.getZoomRatio(cameraParameters, cameraParameters.getMaxZoom()),
                    focusMode,
                    flashMode,
                    cameraParameters.getMaxNumDetectedFaces(),
                    cameraParameters.getMaxNumFocusAreas(),
                    cameraParameters.getMaxNumMeteringAreas(),
                    cameraParameters.getHorizontalViewAngle(),
                    CameraType.CAMERA1,
                    0);
        } catch (Exception e) {
            throw e;
        } finally {
            lock.unlock();
        }
    }

    /**
     * previewListener is the one installed on the device; pendingPreviewListener is the one the
     * caller asked for, which survives stopPreview and is reinstalled on the next preview start.
     */
    private OnPreviewListener previewListener;
    private OnPreviewListener pendingPreviewListener;

    /**
     * Hands each preview frame to the listener and puts a buffer back in the queue, so frames keep
     * arriving.
     */
    public static class InternalPreviewCallback implements Camera.PreviewCallback {
        private final OnPreviewListener listener;
        private final CameraState cameraState;
        private byte[] buffer = null;

        public InternalPreviewCallback(CameraState cameraState, OnPreviewListener listener) {
            this.cameraState = cameraState;
            this.listener = listener;
        }

        @Override
        public void onPreviewFrame(byte[] originBuffer, Camera camera) {
            if (listener instanceof CameraPreviewListener
                    && ((CameraPreviewListener) listener).onPrePreviewFrame(originBuffer, camera)) {
                // 1. 모든 처리는 onPrePreviewFrame 에서 이루어 지는 것으로 다시 콜백 버퍼를 받을 필요 없음.
            } else {
                // A true result means the listener kept the frame buffer, so a fresh buffer is
                // queued instead of reusing it. Otherwise the same buffer goes back.
                if (listener.onPreviewFrame(this.cameraState, originBuffer)) {
                    int numOfBytesOfPreviewFrame = CameraUtils.getNumOfBytesOfPreview(camera.getParameters());

                    if (numOfBytesOfPreviewFrame > 0) {
                        // A new spare buffer is allocated for each kept frame, because the
                        // listener may still hold the previous one.
                        buffer = new byte[numOfBytesOfPreviewFrame];

                        camera.addCallbackBuffer(buffer);
                    } else {
                        // If the frame size cannot be computed, the original buffer is requeued
                        // even though the listener kept it.
                        camera.addCallbackBuffer(originBuffer);
                    }
                } else {
                    camera.addCallbackBuffer(originBuffer);
                }
            }
        }
    }

    private void startPreviewCallbackInternal(OnPreviewListener listener) {
        if (camera == null) {
            return;
        }

        // The same listener is not installed twice; after stopPreviewCallbackInternal clears
        // previewListener, the pending one is installed again.
        if (this.previewListener == listener) {
            return;
        }

        this.previewListener = listener;

        if (listener == null) {
            camera.setPreviewCallbackWithBuffer(null);
        } else {
            // The callback captures the cameraState current at install time, so frames report that
            // snapshot until the callback is reinstalled.
            camera.setPreviewCallbackWithBuffer(new InternalPreviewCallback(cameraState, listener));
        }
    }

    private void stopPreviewCallbackInternal() {
        try {
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Cleared even if detaching failed, so the next start installs the callback again.
        this.previewListener = null;
    }

    /**
     * setPreviewCallbackWithBuffer delivers frames only into queued buffers, so two buffers sized
     * from the current preview parameters are added. Each call adds two more to the queue.
     */
    private void addPreviewCallbackBufferIfNeeded() {
        if (this.previewListener == null || isPreviewStarted() == false) {
            return;
        }

        int numOfBytesOfPreviewFrame = CameraUtils.getNumOfBytesOfPreview(camera.getParameters());
        if (numOfBytesOfPreviewFrame > 0) {
            byte[] buffer1 = new byte[numOfBytesOfPreviewFrame];
            byte[] buffer2 = new byte[numOfBytesOfPreviewFrame];

            camera.addCallbackBuffer(buffer1);
            camera.addCallbackBuffer(buffer2);
        }
    }

    static class InternalFaceDetectionListener implements Camera.FaceDetectionListener {
        private final OnFaceDetectionListener listener;
        private final CameraState cameraState;

        public InternalFaceDetectionListener(CameraState cameraState, OnFaceDetectionListener listener) {
            this.cameraState = cameraState;
            this.listener = listener;
        }

        @Override
        public void onFaceDetection(Camera.Face[] cameraFaces, Camera camera) {
            // With no faces the listener receives null, not an empty array.
            CameraMeta.Face[] faces = null;

            if (cameraFaces != null && cameraFaces.length > 0) {
                faces = new CameraMeta.Face[cameraFaces.length];

                int index = 0;

                for (Camera.Face cameraFace : cameraFaces) {
                    CameraMeta.Face face = new CameraMeta.Face();

                    face.id = cameraFace.id;
                    // Rect and Point values are copied, so listeners never hold the camera's own
                    // objects.
                    face.bound = new Rect(cameraFace.rect);
                    face.leftEyePosition = cameraFace.leftEye != null ? new Point(cameraFace.leftEye) : null;
                    face.rightEyePosition = cameraFace.rightEye != null ? new Point(cameraFace.rightEye) : null;
                    face.mouthPosition = cameraFace.mouth != null ? new Point(cameraFace.mouth) : null;
                    face.score = cameraFace.score;

                    faces[index++] = face;
                }
            }

            listener.onFaceDetected(this.cameraState, faces);
        }
    }

    private OnFaceDetectionListener faceDetectionListener;
    private OnFaceDetectionListener pendingFaceDetectionListener;

    private void startFaceDetectionInternal(OnFaceDetectionListener listener) {
        try {
            if (isStarted() == false || isPreviewStarted() == false) {
                return;
            }

            // Detection already running is stopped first, since startFaceDetection fails while
            // detection is active.
            if (faceDetectionListener != null) {
                camera.stopFaceDetection();
            }

            // On devices that detect no faces it returns here, before faceDetectionListener is
            // updated.
            if (cameraState.maxNumDetectedFace <= 0) {
                return;
            }

            faceDetectionListener = listener;

            if (listener == null) {
                camera.setFaceDetectionListener(null);
            } else {
                camera.setFaceDetectionListener(new InternalFaceDetectionListener(cameraState, faceDetectionListener));
                camera.startFaceDetection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopFaceDetectionInternal() {
        try {
            if (faceDetectionListener != null) {
                // The device is touched only while preview runs; the field is cleared in every
                // case.
                if (isStarted() && isPreviewStarted()) {
                    camera.setFaceDetectionListener(null);
                    camera.stopFaceDetection();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        faceDetectionListener = null;
    }

    @Override
    public boolean isCameraEvicted(int error, Exception e) {
        // Only the error code decides; the exception argument is ignored.
        return (error == Camera.CAMERA_ERROR_EVICTED);
    }

    @Override
    public void setOnPreviewListener(OnPreviewListener listener) {
        lock.lock();
        try {
            if (camera == null) {
                throw new IllegalStateException("Camera is null. Maybe, camera is not started.");
            }

            // Kept as pending so it is reinstalled on every preview start until stop clears it.
            // Buffers are queued now only if preview is already running.
            pendingPreviewListener = listener;

            startPreviewCallbackInternal(pendingPreviewListener);
            addPreviewCallbackBufferIfNeeded();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setOnFaceDetectionListener(OnFaceDetectionListener listener) {
        lock.lock();
        try {
            if (camera == null) {
                throw new IllegalStateException("Camera is null. Maybe, camera is not started.");
            }

            pendingFaceDetectionListener = listener;

            // Without a running preview the listener is applied at the next
            // startPreviewWithSurface.
            if (isPreviewStarted()) {
                startFaceDetectionInternal(pendingFaceDetectionListener);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void startPreviewWithSurface(SurfaceHolder holder) throws Exception {
        lock.lock();
        try {
            if (cameraState == null) {
                throw new Exception("CameraState is null. Maybe, there were problems in changeConfig().");
            }

            // The preview callback goes on before startPreview so the first frames reach it.
            // surfaceHolder is set before face detection and buffer queuing because both check
            // isPreviewStarted.
            camera.setPreviewDisplay(holder);
            startPreviewCallbackInternal(pendingPreviewListener);
            camera.startPreview();

            this.surfaceHolder = holder;

            startFaceDetectionInternal(pendingFaceDetectionListener);
            addPreviewCallbackBufferIfNeeded();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void startPreviewWithSurface(SurfaceTexture texture) throws Exception {
        lock.lock();
        try {
            if (cameraState == null) {
                throw new Exception("CameraState is null. Maybe, there were problems in changeConfig().");
            }

            // Same order as the SurfaceHolder variant: callback, start, record the surface, then
            // face detection and buffers.
            camera.setPreviewTexture(texture);
            startPreviewCallbackInternal(pendingPreviewListener);
            camera.startPreview();

            this.surfaceTexture = texture;

            startFaceDetectionInternal(pendingFaceDetectionListener);
            addPreviewCallbackBufferIfNeeded();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void takePicture(final OnTakePictureListener listener) throws Exception {
        lock.lock();
        try {
            if (camera == null) {
                throw new Exception("Camera is null. Maybe, Camera is not started or failed to open.");
            }

            if (this.cameraState == null) {
                throw new Exception("CameraState is null. Maybe, there were problems in changeConfig().");
            }

            // Cloned so the picture callback reports the state at capture time even if the camera
            // is reconfigured before the data arrives.
            final CameraState cameraState = this.cameraState.clone();

            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (listener != null) {
                        listener.onShutter();
                    }

                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (data == null) {
                        listener.onFail(new Exception("data is null. Somethings wrong."));
                        // The device stops preview on capture, so it restarts here on null data,
                        // and below only when the listener returns true.
                        camera.startPreview();

                        return;
                    }

                    if (listener.onTakePicture(
                            cameraState,
                            cameraState.pictureWidth,
                            cameraState.pictureHeight,
                            cameraState.previewDisplayedRotation,
                            cameraState.pictureJpegQuality,
                            data)) {
                        camera.startPreview();
                    }
                }
            });
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean stopPreview() {
        boolean started = false;

        lock.lock();
        try {
            // Returns true only when a surface was attached and the camera was open. Surfaces are
            // cleared in every case, while pending listeners are kept for the next start.
            if (this.surfaceHolder != null || this.surfaceTexture != null) {
                if (camera != null) {
                    stopPreviewCallbackInternal();
                    stopFaceDetectionInternal();

                    camera.stopPreview();
                    started = true;
                }
            }

            if (progressedAutoFocusCallback != null) {
                progressedAutoFocusCallback.cancel();
                progressedAutoFocusCallback = null;
            }

            this.surfaceHolder = null;
            this.surfaceTexture = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return started;
    }

    @Override
    public void stop() {
        lock.lock();
        try {
            if (camera != null) {
                // Pending listeners are cleared only when a camera was open, so a stop without
                // start keeps them.
                stopPreview();
                camera.release();
                camera = null;

                pendingPreviewListener = null;
                pendingFaceDetectionListener = null;
            }

            if (progressedAutoFocusCallback != null) {
                progressedAutoFocusCallback.cancel();
                progressedAutoFocusCallback = null;
            }
        } catch (Exception e) {
            // After the camera reported an error, release failures are printed instead of thrown.
            if (lastError == 0) {
                throw e;
            } else {
                e.printStackTrace();
            }
        } finally {
            lock.unlock();
        }
    }
}
