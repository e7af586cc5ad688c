/*
 * Provides the shared Camera2 control layer that concrete camera classes build on: it holds the
 * opened device, the preview session and one preview request builder, and each change method
 * records the preference, writes it into that builder through an update helper and resubmits the
 * builder via the subclass's setRepeatingSession. Capture results feed captureCallback, which
 * either reports detected faces while previewing or steps a still-capture sequence through focus
 * lock and exposure precapture before calling captureStillPicture. Preview frames arrive through
 * an ImageReader whose listener packs each YUV image into a reused byte array and hands it to the
 * preview listener. Subclasses supply session creation, the repeating request and still capture.
 */
package com.linecorp.yuki.camera.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @brief Camera API v2 abstract class
 */
@TargetApi(21)
public abstract class ACamera2 extends ACamera {
    private static final String TAG = ACamera2.class.getSimpleName();

    /**
     * Fetched once in the constructor; every support query and the fps and focus changes read
     * device characteristics through it by the open device's id.
     */
    protected CameraManager cameraManager;
    /**
     * A non-null device is what isStarted reports, and most setters return early while it is null.
     */
    protected CameraDevice cameraDevice;
    /**
     * A non-null session is what isPreviewStarted reports; focus triggers and the precapture
     * trigger are sent through it as one-shot captures.
     */
    protected CameraCaptureSession previewSession;
    protected Surface surface;

    protected OnPreviewListener previewListener;
    protected OnFaceDetectionListener faceDetectionListener;

    protected ImageReader previewImageReader;
    /**
     * Sized width*height*3/2 in setPreviewImageReader and overwritten on every frame, so it holds
     * only the latest converted image.
     */
    protected byte[] previewBuffer;

    /**
     * One builder carries every preview setting; each update mutates it and resubmits it, so
     * settings accumulate, e.g. a zoom crop region stays in place when flash mode changes later.
     */
    protected CaptureRequest.Builder previewRequestBuilder;

    /**
     * In STATE_PREVIEW captureCallback only reports faces; the other values drive the
     * still-capture sequence, which leaves preview once a caller moves it to STATE_WAITING_LOCK.
     */
    protected int state = STATE_PREVIEW;
    static final int STATE_PREVIEW = 0;
    static final int STATE_WAITING_LOCK = 1;
    static final int STATE_WAITING_PRECAPTURE = 2;
    static final int STATE_WAITING_NON_PRECAPTURE = 3;
    static final int STATE_PICTURE_TAKEN = 4;

    protected OnTakePictureListener takePictureListener;

    /**
     * The camera system service is resolved from the given context here, so a context without it
     * leaves cameraManager null and the support queries return false.
     */
    public ACamera2(Context context, CameraPreferredConfig config, Handler handler) {
        super(context, config, handler);
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public boolean isStarted() {
        lock.lock();
        try {
            return this.cameraDevice != null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isPreviewStarted() {
        lock.lock();
        try {
            return this.previewSession != null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isNeededReopenCameraDevice(CameraPreferredConfig config) {
        // Compares the current preferred config with the new one to decide whether the device
        // itself must be closed and opened again.
        return CameraPreferredConfig.isNeededToReopenCameraDevice(getPreferredConfig(), config);
    }

    @Override
    public boolean isNeededReopenCameraPreview(CameraPreferredConfig config) {
        // Same comparison, but only for whether the preview session must be rebuilt.
        return CameraPreferredConfig.isNeededToReopenCameraPreview(getPreferredConfig(), config);
    }

    /**
     * The preference is stored before the open checks, so a zoom requested before the camera is
     * ready is still recorded; cameraState.zoomRatio is updated only after the repeating request
     * was resubmitted without a CameraAccessException.
     */
    @Override
    public void changeZoomRatio(float zoomRatio) {
        lock.lock();
        try {
            this.preferredConfig.setZoomRatio(zoomRatio);
            if (this.cameraDevice == null || this.cameraState == null) {
                return;
            }
            if (this.previewRequestBuilder == null) {
                return;
            }

            updateZoomRatio(this.previewRequestBuilder, zoomRatio);
            setRepeatingSession(this.previewRequestBuilder);

            this.cameraState.zoomRatio = zoomRatio;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Converts a zoom ratio into a centred crop of sensorRect. Example: a 4000x3000 sensor at
     * ratio 2.0 gives cropFactor 0.5, cropWidth 2000 and cropHeight 1500, so the region is (1000,
     * 750, 3000, 2250), the middle 2000x1500. A ratio below 1.0 is raised to 1.0, which keeps the
     * full sensor rectangle, and when maxZoomRatio is 1.0 or less the builder is left untouched.
     */
    protected void updateZoomRatio(CaptureRequest.Builder previewRequestBuilder, float zoomRatio) {
        float maxZoomRatio = cameraState.maxZoomRatio;
        if (maxZoomRatio <= 1.0f) { // ZoomRatio is not supported.
            return;
        }

        if (zoomRatio > maxZoomRatio) {
            zoomRatio = maxZoomRatio;
        } else if (zoomRatio < 1.0f) {
            zoomRatio = 1.0f;
        }

        float cropFactor = 1f / zoomRatio;
        // Rounds the factor to two decimals, so ratio 3.0 uses 0.33 and a 4000-wide sensor keeps
        // 1320 pixels rather than 1333.
        cropFactor = Math.round(cropFactor * 100) / 100f;
        int cropWidth = sensorRect.width() - Math.round(sensorRect.width() * cropFactor);
        int cropHeight = sensorRect.height() - Math.round(sensorRect.height() * cropFactor);
        Rect cropRegion = new Rect(cropWidth / 2, cropHeight / 2,
                sensorRect.width() - cropWidth / 2, sensorRect.height() - cropHeight / 2);
        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
    }

    @Override
    public void changeFlashMode(String flashMode) {
        lock.lock();
        try {
            this.preferredConfig.setFlashMode(flashMode);
            if (this.cameraDevice == null || this.cameraState == null) {
                return;
            }
            if (this.previewRequestBuilder == null) {
                return;
            }

            updateFlashMode(this.previewRequestBuilder, flashMode);
            setRepeatingSession(this.previewRequestBuilder);

            this.cameraState.flashMode = flashMode;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unrecognised strings, null included, take the last branch and turn flash off; "auto" and
     * "on" set only the AE mode and leave FLASH_MODE as earlier calls set it.
     */
    protected void updateFlashMode(CaptureRequest.Builder previewRequestBuilder, String mode) {
        if ("auto".equals(mode)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        } else if ("on".equals(mode)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
        } else if ("torch".equals(mode)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    @Override
    public void changePreviewFps(int previewFps) {
        lock.lock();
        try {
            this.preferredConfig.setFps(previewFps);
            if (this.cameraDevice == null || this.cameraState == null) {
                return;
            }
            if (this.previewRequestBuilder == null) {
                return;
            }

            CameraCharacteristics cc = this.cameraManager.getCameraCharacteristics(this.cameraDevice.getId());
            Range<Integer>[] availableTargetFpsRanges = cc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            // The device list is read again here so the choice matches the currently open camera
            // id.
            Range<Integer> reasonableFpsRange = getReasonableFpsRange(availableTargetFpsRanges, previewFps);

            updatePreviewFps(this.previewRequestBuilder, reasonableFpsRange);
            setRepeatingSession(this.previewRequestBuilder);

            this.cameraState.minFps = reasonableFpsRange.getLower();
            this.cameraState.maxFps = reasonableFpsRange.getUpper();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    protected void updatePreviewFps(CaptureRequest.Builder previewRequestBuilder, Range<Integer> reasonableFpsRange) {
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, reasonableFpsRange);
    }

    /**
     * Orders fps ranges by how far their upper bound is from the target, and on a tie by how far
     * their lower bound is. Example for target 30 with [15,30], [30,30] and [7,24]: upper
     * distances are 0, 0 and 6, and the tie is broken by lower distances 15 and 0, so [30,30]
     * sorts first.
     */
    protected class PreviewFpsComparator implements Comparator<Range<Integer>> {
        private final int targetFps;

        public PreviewFpsComparator(int targetfps) {
            // Camera2 FPS ranges can be scaled by 1000 on some devices, so the target is scaled to
            // match for such ranges only. Ranges given in plain fps use the plain target.
            this.targetFps = targetfps;
        }

        private int targetFor(Range<Integer> range) {
            // A range whose upper bound is 1000 or more is compared against the target times 1000,
            // so [15000,30000] is measured against 30000 instead of 30.
            return range.getUpper() >= 1000 ? this.targetFps * 1000 : this.targetFps;
        }

        @Override
        public int compare(Range<Integer> lhs, Range<Integer> rhs) {
            int lhsDiff = Math.abs(targetFor(lhs) - lhs.getUpper());
            int rhsDiff = Math.abs(targetFor(rhs) - rhs.getUpper());

            if (lhsDiff < rhsDiff) {
                return -1;
            } else if (lhsDiff > rhsDiff) {
                return 1;
            } else {
                lhsDiff = Math.abs(targetFor(lhs) - lhs.getLower());
                rhsDiff = Math.abs(targetFor(rhs) - rhs.getLower());

                if (lhsDiff < rhsDiff) {
                    return -1;
                } else if (lhsDiff > rhsDiff) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public void changeFocusMode(String focusMode) {
        lock.lock();
        try {
            this.preferredConfig.setFocusMode(focusMode);
            if (this.cameraDevice == null || this.cameraState == null) {
                return;
            }
            if (this.previewRequestBuilder == null) {
                return;
            }

            CameraCharacteristics cc = this.cameraManager.getCameraCharacteristics(this.cameraDevice.getId());
            int[] availableFocusModes = cc.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            // Reads the preference just stored above, so this is the focusMode argument.
            String fm = getReasonableFocusMode(availableFocusModes, this.preferredConfig.getFocusMode());

            updateFocusMode(this.previewRequestBuilder, fm);
            setRepeatingSession(this.previewRequestBuilder);

            this.cameraState.focusMode = fm;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only the three named modes change CONTROL_AF_MODE; any other string leaves the builder's AF
     * mode as it was.
     */
    protected void updateFocusMode(CaptureRequest.Builder previewRequestBuilder, String focusMode) {
        if ("auto".equals(focusMode)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        } else if ("continuous-picture".equals(focusMode)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        } else if ("continuous-video".equals(focusMode)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * Returns the canonical mode string only when the device lists the matching AF constant,
     * otherwise null. Unknown strings map to AF_MODE_OFF, and even if the device lists OFF,
     * toFocusModeString turns it into null, so for example "macro" always yields null.
     */
    protected String getReasonableFocusMode(int[] availableFocusModes, String focusMode) {
        if (availableFocusModes == null || focusMode == null) {
            return null;
        }

        int afMode = CaptureRequest.CONTROL_AF_MODE_OFF;
        if (focusMode.equals("auto")) {
            afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
        } else if (focusMode.equals("continuous-video")) {
            afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
        } else if (focusMode.equals("continuous-picture")){
            afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        }

        for (int availabelFm : availableFocusModes) {
            if (afMode == availabelFm) {
                return toFocusModeString(afMode);
            }
        }

        return null;
    }

    /**
     * Inverse of the mapping above for the three supported constants; every other value, OFF
     * included, yields null.
     */
    protected String toFocusModeString(int afMode) {
        switch (afMode) {
            case CaptureRequest.CONTROL_AF_MODE_AUTO:
                return "auto";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "continuous-video";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return "continuous-picture";
            default:
                return null;
        }
    }

    @Override
    public void requestFocus(List<CameraMeta.Area> focusAreas, OnAutoFocusListener autoFocusListener) {
        lock.lock();
        try {
            if (this.cameraDevice == null || this.cameraState == null || previewRequestBuilder == null || this.previewSession == null) {
                if (autoFocusListener != null) {
                    autoFocusListener.onFocusFailed(new Exception("Maybe, Camera has not been initialized yet."));
                }
                return;
            }

            if (this.cameraState.maxNumFocusArea <= 0 || !isSupportFocus("auto")) {
                if (autoFocusListener != null) {
                    autoFocusListener.onFocusFailed(new Exception("Current Camera State can not support focus mode auto. current focus mode: " + this.cameraState.focusMode));
                }
                return;
            }

            if (focusAreas != null && focusAreas.size() > 0) {
                // Only the first area is used; its rectangle and weight become the single AF
                // metering region.
                MeteringRectangle focusAreaRect = new MeteringRectangle(focusAreas.get(0).rect, focusAreas.get(0).weight);

                // Sends an AF cancel first, but only when the builder is already in AUTO mode, as
                // it is after an earlier focus request.
                cancelFocus(previewRequestBuilder);

                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] {focusAreaRect});
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                // The region and AUTO mode are made repeating before the one-shot trigger, so they
                // stay in effect once the trigger frame has passed.
                setRepeatingSession(this.previewRequestBuilder);
                lockFocus(this.previewRequestBuilder);
            } else {
                if (autoFocusListener != null) {
                    autoFocusListener.onFocusFailed(new Exception("areas is null or 0."));
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            if (autoFocusListener != null) {
                autoFocusListener.onFocusFailed(e);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lock the focus.
     */
    protected void lockFocus(@NonNull CaptureRequest.Builder requestBuilder)
            throws CameraAccessException {
        // This is how to tell the camera to lock focus.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START);
        // This single capture carries the START trigger, and its results go through
        // captureCallback.
        previewSession.capture(requestBuilder.build(), captureCallback,
                cameraHandler);
        // Restores IDLE so later requests built from this shared builder, including the repeating
        // one, do not trigger focus again.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Sends one CANCEL frame to abort an AUTO focus sweep or release a lock; any other AF mode, or
     * no AF mode set yet, skips it. A CameraAccessException is only logged.
     */
    protected void cancelFocus(@NonNull CaptureRequest.Builder requestBuilder) {
        try {
            Integer focusMode = requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
            if (focusMode == null || focusMode.intValue() != CaptureRequest.CONTROL_AF_MODE_AUTO ) {
                return;
            }

            // Reset the auto-focus trigger
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            previewSession.capture(requestBuilder.build(), captureCallback,
                    cameraHandler);
            // After this, the camera will go back to the normal state of preview.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAndResetFocus() {
        lock.lock();
        try {
            if (this.cameraDevice == null || this.cameraState == null || previewRequestBuilder == null) {
                return;
            }

            cancelFocus(previewRequestBuilder);
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
            changeFocusMode(this.preferredConfig.getFocusMode());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setOnPreviewListener(OnPreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public void setOnFaceDetectionListener(OnFaceDetectionListener faceDetectionListener) {
        // The face detect mode is switched before the listener is stored; when the camera is not
        // open or reports no detectable faces, the mode is left unchanged but the listener is
        // still kept.
        setFaceDetection(faceDetectionListener != null);
        this.faceDetectionListener = faceDetectionListener;
    }

    /**
     * Orders sizes by ascending pixel count; chooseOptimalSize takes its minimum and maximum.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Orders sizes by how close width/height is to the target ratio, putting the larger area first
     * on a tie. Example for target 16/9: 1920x1080 and 1280x720 both match exactly, so 1920x1080
     * sorts first.
     */
    static class RatioComparator implements Comparator<Size> {
        private final float targetRatio;
        public RatioComparator(float targetRatio) {
            this.targetRatio = targetRatio;
        }

        @Override
        public int compare(Size lhs, Size rhs) {
            float lr = Math.abs(this.targetRatio - (float)lhs.getWidth() / lhs.getHeight());
            float rr = Math.abs(this.targetRatio - (float)rhs.getWidth() / rhs.getHeight());
            if (lr < rr) {
                return -1;
            } else if (lr > rr) {
                return 1;
            } else {
                long lLength = lhs.getWidth() * lhs.getHeight();
                long rLength = rhs.getWidth() * rhs.getHeight();
                if (lLength < rLength) {
                    return 1; // 큰거 우선
                } else if (lLength > rLength) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Partial and total results both go through process, so the capture sequence can advance on a
     * partial result.
     */
    protected CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            process(result);
        }

        private void process(CaptureResult result) {
            // Reads and writes state as results arrive on the callback's handler; only the states
            // named below react, and STATE_PICTURE_TAKEN results are ignored.
            switch (state) {
                case STATE_PREVIEW: {
                    doOnFaceDetected(result);
                    break;
                }
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // No AF state, or AF inactive, means there is no focus to wait for, so the
                    // still picture is taken at once.
                    if (afState == null || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                        state = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            state = STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                }
                case STATE_WAITING_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Exposure has started precapture or needs flash, so the next step waits for
                    // precapture to end; converged exposure skips that wait and captures.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        state = STATE_WAITING_NON_PRECAPTURE;
                    } else if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        state = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Captures as soon as exposure leaves the precapture state or stops being
                    // reported.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        state = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
            }
        }

        // Remembers the last face count so the empty notification fires once when faces disappear,
        // not on every empty frame.
        private int lastFaceCount = 0;
        private void doOnFaceDetected(CaptureResult result) {
            Integer faceDM = result.get(CaptureResult.STATISTICS_FACE_DETECT_MODE);

            // Only SIMPLE detection mode is handled; results with the mode off or unreported
            // report nothing.
            if (faceDM == null || faceDM != CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
                return;
            }

            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faces == null || faces.length <= 0) {
                if (lastFaceCount > 0) {
                    lastFaceCount = 0;
                    if (faceDetectionListener != null) {
                        // A null face array tells the listener that the faces seen before are
                        // gone.
                        faceDetectionListener.onFaceDetected(cameraState, null);
                    }
                }
            } else {
                // The count is kept even without a listener, so a listener set later still gets
                // the one empty notification.
                lastFaceCount = faces.length;
                if (faceDetectionListener == null) {
                    return;
                }
                CameraMeta.Face[] faceInfos = new CameraMeta.Face[faces.length];
                int index = 0;
                // In SIMPLE mode Camera2 reports no landmarks, so the mouth and eye positions are
                // null and the id is -1; the bounds and score are always set.
                for (Face f : faces) {
                    CameraMeta.Face faceInfo = new CameraMeta.Face();
                    faceInfo.bound = f.getBounds();
                    faceInfo.score = f.getScore();
                    faceInfo.mouthPosition = f.getMouthPosition();
                    faceInfo.rightEyePosition = f.getRightEyePosition();
                    faceInfo.leftEyePosition = f.getLeftEyePosition();
                    faceInfo.id = f.getId();

                    faceInfos[index++] = faceInfo;
                }
                faceDetectionListener.onFaceDetected(cameraState, faceInfos);
            }
        }
    };

    /**
     * Sets the AE precapture trigger on the shared builder and sends it as a one-shot capture;
     * state changes before the capture so its results are read as waiting for precapture.
     */
    protected void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell captureCallback to wait for the precapture sequence to be set.
            state = STATE_WAITING_PRECAPTURE;
            previewSession.capture(previewRequestBuilder.build(), captureCallback,
                    cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by subclasses to build the preview session; startPreview calls it with the lock
     * held, and its exceptions propagate to the startPreviewWithSurface callers.
     */
    protected abstract void createCameraPreviewSession() throws Exception;
    /**
     * Does nothing until the camera is open and reports at least one detectable face; otherwise it
     * applies the mode and resubmits the repeating request.
     */
    protected void setFaceDetection(boolean enableFaceDetection) {
        lock.lock();
        try {
            if (this.cameraDevice == null || this.cameraState == null || previewRequestBuilder == null) {
                return;
            }
            if (this.cameraState.maxNumDetectedFace <= 0) {
                return;
            }

            updateFaceDetection(previewRequestBuilder, enableFaceDetection);
            setRepeatingSession(previewRequestBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    protected void updateFaceDetection(CaptureRequest.Builder previewRequestBuilder, boolean enableFaceDetection) {
        if (enableFaceDetection) {
            previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        } else {
            previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
        }
    }

    @Override
    public void startPreviewWithSurface(SurfaceHolder surfaceHolder) throws Exception {
        lock.lock();
        try {
            if (this.cameraState == null) {
                throw new Exception("CameraState is null. Maybe, there were problems in changeConfig().");
            }
            this.surfaceHolder = surfaceHolder;
            startPreview();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void startPreviewWithSurface(SurfaceTexture surfaceTexture) throws Exception {
        lock.lock();
        try {
            if (this.cameraState == null) {
                throw new Exception("CameraState is null. Maybe, there were problems in changeConfig().");
            }
            this.surfaceTexture = surfaceTexture;
            startPreview();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Implemented by subclasses to make the builder's current settings the session's repeating
     * request; every change method depends on it.
     */
    protected abstract void setRepeatingSession(@NonNull CaptureRequest.Builder previewRequestBuilder) throws CameraAccessException;

    @Override
    public boolean isSupportZoom() {
        lock.lock();
        try {
            if (cameraManager == null || cameraDevice == null) {
                return false;
            }
            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            Float maxDigitalZoom = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            return maxDigitalZoom != null && maxDigitalZoom > 1.0f;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return false;
    }

    @Override
    public boolean isSupportFlash(String flashMode) {
        lock.lock();
        try {
            if (cameraManager == null || cameraDevice == null) {
                return false;
            }

            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            if (cc == null) {
                return false;
            }

            Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable == null || !flashAvailable.booleanValue()) {
                return false;
            }

            int[] availableAEMode = cc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            if (availableAEMode == null) {
                return false;
            }

            int targetAEMode = toFlashAeMode(flashMode);
            for (int modeNumber : availableAEMode) {
                if (modeNumber == targetAEMode) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return false;
    }

    @Override
    public boolean isSupportSystemShutterSound() {
        return false;
    }

    @Override
    public boolean isSupportFocus(String focusMode) {
        lock.lock();
        try {
            if (cameraManager == null || cameraDevice == null) {
                return false;
            }

            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            if (cc == null) {
                return false;
            }

            int[] availableFocusModes = cc.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            String focusModeResult = getReasonableFocusMode(availableFocusModes, focusMode);

            return focusModeResult != null && !focusModeResult.isEmpty();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Keeps the sizes offered both for SurfaceTexture output and for YUV_420_888, in
     * SurfaceTexture order, so preview and frame reader can share one size. If either list is null
     * the result is an empty array; null is returned only for a null map.
     */
    protected Size[] getSupportedPreviewSizes(StreamConfigurationMap map) {
        if (map != null) {
            Size[] previewSizesList = map.getOutputSizes(SurfaceTexture.class);
            Size[] cameraDeviceSizesList = map.getOutputSizes(ImageFormat.YUV_420_888);
            List<Size> result = new ArrayList<>();
            if (previewSizesList != null && cameraDeviceSizesList != null) {
                for (Size pSize : previewSizesList) {
                    for (Size cSize : cameraDeviceSizesList) {
                        if (pSize.getWidth() == cSize.getWidth() && pSize.getHeight() == cSize.getHeight()) {
                            result.add(cSize);
                        }
                    }
                }
            }

            return result.toArray(new Size[0]);
        }
        return null;
    }

    /**
     * Keeps sizes within the max bounds whose height equals width*h/w in integer math, then takes
     * the smallest at least as big as the thumb size, else the largest smaller one, else element 0
     * of the input, so the input must not be empty. Example: thumb 1280x720, max 1920x1080,
     * options 1920x1080, 1440x1080, 1280x720 and 960x540; 1440x1080 fails the ratio, 960x540 is
     * too small, and 1280x720 is returned.
     */
    protected Size chooseOptimalSize(Size[] cameraDeviceSupportPreviewSize, int thumbWidth, int thumbHeight, int maxWidth, int maxHeight, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<Size>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> smallEnough = new ArrayList<Size>();
        if (aspectRatio == null) {
            // With no aspect ratio given, the thumb size itself sets the ratio.
            aspectRatio = new Size(thumbWidth, thumbHeight);
        }
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size option : cameraDeviceSupportPreviewSize) {
            if (option.getWidth() > maxWidth || option.getHeight() > maxHeight){
                continue;
            }

            // only sizes with the same aspect ratio are considered
            if (option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= thumbWidth && option.getHeight() >= thumbHeight) {
                    bigEnough.add(option);
                } else {
                    smallEnough.add(option);
                }
            }
        }

        // Pick the smallest of those, if there is any, else the largest of the smaller ones
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (smallEnough.size() > 0) {
            return Collections.max(smallEnough, new CompareSizesByArea());
        } else {
            return cameraDeviceSupportPreviewSize[0];
        }
    }

    /**
     * Maps a flash string to the AE mode it needs; null and unknown strings map to AE_MODE_OFF.
     */
    protected int toFlashAeMode(String flashMode) {
        if (flashMode != null) {
            if (flashMode.equals("on")) {
                return CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            } else if (flashMode.equals("auto")) {
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            } else if (flashMode.equals("torch")) {
                return CaptureRequest.CONTROL_AE_MODE_ON; // flash on with torch mode will be controlled by control.flash.mode;
            }
        }

        return CaptureRequest.CONTROL_AE_MODE_OFF;
    }

    private void startPreview() throws Exception {
        createCameraPreviewSession();
    }

    /**
     * Copies the device ranges, sorts them with PreviewFpsComparator and returns the closest; a
     * request of zero or less is treated as 30, and at least one range is needed because the first
     * sorted element is returned.
     */
    protected Range<Integer> getReasonableFpsRange(Range<Integer>[] ranges, int previewFps) {
        Range<Integer> r = null;

        if (previewFps <= 0) {
            previewFps = 30;
        }

        List<Range<Integer>> rangesC = new ArrayList<>(Arrays.asList(ranges));
        Collections.sort(rangesC, new PreviewFpsComparator(previewFps));
        r = rangesC.get(0);
        return r;
    }

    /**
     * Computes the field of view as 2*atan(size/(2*focal)) from the sensor's physical size and
     * first focal length. Example: a 6.17 mm wide sensor with a 4.0 mm lens gives atan(0.771) of
     * about 37.6 degrees, so roughly 75.3 degrees horizontally; without that data it returns 65
     * degrees.
     */
    protected float getViewAngle(CameraCharacteristics cc, boolean isHorizontal) {
        SizeF screenSize = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] focalLengths = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

        if (screenSize != null && focalLengths != null && focalLengths.length > 0) {
            float size = isHorizontal ? screenSize.getWidth() : screenSize.getHeight();
            double view = Math.atan(size / (focalLengths[0] * 2f));
            return (float) Math.toDegrees(view * 2d);
        }

        return 65.0f;
    }

    /**
     * Implemented by subclasses; captureCallback calls it once the focus and exposure waits are
     * over.
     */
    protected abstract void captureStillPicture();

    /**
     * Replaces any earlier reader and resizes the shared buffer to match. Example: 1280x720 gives
     * 1,382,400 bytes. The reader keeps up to two YUV_420_888 images, and its listener runs on
     * cameraHandler.
     */
    protected void setPreviewImageReader(int width, int height) {
        if (this.previewImageReader != null) {
            this.previewImageReader.close();
        }

        this.previewBuffer = new byte[width * height * 3 / 2];
        this.previewImageReader = ImageReader.newInstance(width, height, /*PixelFormat*/ImageFormat.YUV_420_888, 2 /* images buffered */);
        this.previewImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (cameraDevice == null || cameraState == null || previewListener == null) {
                    return;
                }

                // Taking the latest image drops any older queued frame, so a slow listener skips
                // frames instead of falling behind.
                Image imageBuffer = imageReader.acquireLatestImage();
                if (imageBuffer == null) {
                    return;
                }
                // Conversion returns null when the image size differs from the reader's, and that
                // null is still passed on below.
                byte[] previewImg = convertYUV420ToNV21(imageBuffer);

                // A CameraPreviewListener can consume the frame by returning true from
                // onPrePreviewFrame; otherwise, and for any other listener type, onPreviewFrame
                // receives it.
                if (!((previewListener instanceof CameraPreviewListener) && ((CameraPreviewListener) previewListener).onPrePreviewFrame(previewImg, null))) {
                    previewListener.onPreviewFrame(cameraState, previewImg);
                }

                // Images acquired from the ImageReader must be closed so that new images can be made available.
                imageBuffer.close();
            }
        }, this.cameraHandler);
    }

    /**
     * Copies the Y plane, then the V plane, into the shared previewBuffer as Y followed by
     * interleaved chroma; it never reads the U plane (index 1), so the NV21 layout holds only if
     * the V plane already carries interleaved V/U bytes with pixel stride 2. Rows are copied by
     * row stride, so row padding is skipped. The same array is returned on every frame and is
     * overwritten by the next one, so a listener that keeps it must copy it.
     */
    protected byte[] convertYUV420ToNV21(@NonNull Image imgYUV420) {

        // previewBuffer is sized from the reader, so a frame with another pixel count would not
        // fit and is refused.
        if (imgYUV420.getWidth() * imgYUV420.getHeight() != this.previewImageReader.getWidth() * this.previewImageReader.getHeight()) {
            return null;
        }

        ByteBuffer bufferY = imgYUV420.getPlanes()[0].getBuffer();
        ByteBuffer bufferV = imgYUV420.getPlanes()[2].getBuffer();

        // Writes width bytes for each of height luma rows from offset 0, then width bytes for each
        // of height/2 chroma rows after the luma block. Example for 1280x720: 921,600 luma bytes
        // plus 360 rows of 1280 chroma bytes fill all 1,382,400 bytes.
        copyPlaneRows(bufferY, imgYUV420.getPlanes()[0].getRowStride(), imgYUV420.getWidth(),
                imgYUV420.getHeight(), 0);
        copyPlaneRows(bufferV, imgYUV420.getPlanes()[2].getRowStride(), imgYUV420.getWidth(),
                imgYUV420.getHeight() / 2, imgYUV420.getWidth() * imgYUV420.getHeight());

        return previewBuffer;
    }

    /**
     * Copies rows starting at the buffer's current position, stepping rowStride per row and
     * packing rowLength bytes per row, so padding is dropped; e.g. a stride of 1344 for width 1280
     * skips 64 bytes per row. A short last row copies only what remains, leaving the rest of that
     * row in previewBuffer from the previous frame, and the buffer's position is left moved.
     */
    private void copyPlaneRows(ByteBuffer buffer, int rowStride, int rowLength, int rows, int offset) {
        int start = buffer.position();
        for (int row = 0; row < rows; row++) {
            int pos = start + row * rowStride;
            if (pos >= buffer.limit()) {
                break;
            }
            buffer.position(pos);
            int leng = Math.min(rowLength, buffer.remaining());
            buffer.get(previewBuffer, offset + row * rowLength, leng);
        }
    }
}
