/*
 * Runs a camera2 device whose preview and still captures go through SCameraCaptureProcessor, with
 * face-beauty processing switched on. start looks up the camera id for the preferred facing and
 * calls setUpPreCameraConfig, which picks the JPEG picture size and initializes the processor. It
 * then opens the device with a callback wrapped by the processor. Once the device opens,
 * setUpCameraConfig turns the camera's characteristics into a CameraState,
 * createCameraPreviewSession starts a processor-configured preview, takePicture leads to a still
 * capture in captureStillPicture, and stop releases everything. Public entry points take the
 * shared lock, and cameraDevice, previewSession and state are shared with the asynchronous
 * callbacks.
 */
package com.linecorp.yuki.camera.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.camera.SCameraCaptureProcessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.P)
public class CameraSCore extends ACamera2 {
    private static final String TAG = "CameraSCore";
    /**
     * Set by start and read by setUpPreCameraConfig, so setUpPreCameraConfig depends on start
     * having set it first.
     */
    private String cameraId;
    /**
     * Created in setUpPreCameraConfig and nulled by stop; start, createCameraPreviewSession and
     * captureStillPicture all call it, so after stop the camera must go through start again.
     */
    private SCameraCaptureProcessor cameraCaptureProcessor;
    /**
     * Chosen in setUpPreCameraConfig, where it also initializes the processor; setUpCameraConfig
     * copies it into CameraState, so it must already be set by then.
     */
    private Size pictureSize;
    /**
     * The processor's wrapper around the inherited captureCallback; the initial preview,
     * setRepeatingSession and the post-capture preview restart all pass it, so each preview result
     * goes through the wrapper.
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback;

    public CameraSCore(@NonNull Context context, CameraPreferredConfig config, @NonNull Handler cameraHandler) {
        super(context, config, cameraHandler);
    }

    @Override
    public boolean isCameraEvicted(int error, Exception ex) {
        if (ex instanceof CameraAccessException) {
            return ((CameraAccessException) ex).getReason() == CameraAccessException.CAMERA_IN_USE;
        } else {
            return error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE;
        }
    }

    @Override
    public boolean isNeededReopenCameraDevice(CameraPreferredConfig config) {
        CameraPreferredConfig oldConfig = getPreferredConfig();
        return CameraPreferredConfig.isNeededToReopenCameraDevice(oldConfig, config)
                || CameraPreferredConfig.isNeededToReopenCameraPreview(oldConfig, config)
                || oldConfig.getPictureWidth() != config.getPictureWidth()
                || oldConfig.getPictureHeight() != config.getPictureHeight();
    }

    @Override
    public boolean isNeededReopenCameraPreview(CameraPreferredConfig config) {
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start(AsyncApiCallback callback) throws Exception {
        lock.lock();
        try {
            // A null or empty id means no camera matches the requested facing, and start throws
            // before opening anything.
            cameraId = CameraUtils.getCameraIdByFacing(cameraManager, preferredConfig.getFacing());
            if (cameraId == null || cameraId.isEmpty()) {
                throw new IllegalStateException("Not supported CAMERA " + preferredConfig.getFacing());
            }
            // Has to run before createStateCallback below, because it is what creates and
            // initializes cameraCaptureProcessor; it reads the cameraId set just above.
            setUpPreCameraConfig(preferredConfig);

            // Result codes sent to the caller: 0 means the device is open and configured, 1 means
            // failure. Events arrive on cameraHandler after start has released the lock.
            CameraDevice.StateCallback sCallback = cameraCaptureProcessor.createStateCallback(new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice device) {
                    // Assigned before setUpCameraConfig runs, because that method only records the
                    // config when cameraDevice is null.
                    cameraDevice = device;
                    try {
                        setUpCameraConfig(preferredConfig);
                        if (callback != null)
                            callback.onResult(0);
                    } catch (Exception ex) {
                        // When configuration fails, the device is closed and the field cleared, so
                        // takePicture and createCameraPreviewSession later see the camera as not
                        // ready.
                        cameraDevice.close();
                        cameraDevice = null;
                        if (callback != null)
                            callback.onResult(1);
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice device) {
                    device.close();
                    // Failure is reported for a device that never opened or for the current
                    // device, so a late event from an older device does not fail a newer start.
                    if ((cameraDevice == null || device == cameraDevice) && callback != null)
                        callback.onResult(1);
                    cameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice device, int error) {
                    // Follows the onDisconnected rule; the error code is not passed on, so the
                    // caller only ever sees 1.
                    device.close();
                    if ((cameraDevice == null || device == cameraDevice) && callback != null)
                        callback.onResult(1);
                    cameraDevice = null;
                }

                @Override
                public void onClosed(@NonNull CameraDevice camera) {
                    // Clears the reference on every close, including the close that stop performs.
                    super.onClosed(camera);
                    cameraDevice = null;
                }
            }, cameraHandler);
            // Returns at once; the outcome arrives later through sCallback.
            cameraManager.openCamera(cameraId, sCallback, cameraHandler);
        } catch (Exception ex) {
            throw ex;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setUpPreCameraConfig(CameraPreferredConfig config) throws Exception {
        lock.lock();
        try {
            preferredConfig = config.clone();

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                throw new Exception("SCALER_STREAM_CONFIGURATION_MAP is null");
            }
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            int displayOrientation = CameraUtils.getCameraDisplayOrientation(context, preferredConfig.getFacing(), sensorOrientation);
            int needWidth,needHeight;
            boolean isPictureSize;
            // A picture size counts only when both dimensions are positive; otherwise the preview
            // dimensions become the target and isPictureSize records which one was used.
            if (preferredConfig.getPictureWidth() > 0 && preferredConfig.getPictureHeight() > 0) {
                needWidth  = preferredConfig.getPictureWidth();
                needHeight = preferredConfig.getPictureHeight();
                isPictureSize = true;
            } else {
                needWidth  = preferredConfig.getPreviewWidth();
                needHeight = preferredConfig.getPreviewHeight();
                isPictureSize = false;
            }
            Size[] supportedSize = map.getOutputSizes(ImageFormat.JPEG);
            // For 90 or 270 degrees the target is swapped to match the orientation of the output
            // sizes; e.g. a 720x1280 target becomes 1280x720, so needRatio is about 1.778.
            if (displayOrientation == 90 || displayOrientation == 270) {
                int tmpWidth = needHeight;
                needHeight = needWidth;
                needWidth  = tmpWidth;
            }
            float needRatio = (float) needWidth / (float) needHeight;

            if (!isPictureSize) {
                // No picture size requested: pick the output size closest to the preview ratio
                List<Size> sizes = Arrays.asList(supportedSize);
                Collections.sort(sizes, new ACamera2.RatioComparator(needRatio));
                pictureSize = sizes.get(0);
            } else {
                // The cap is 3072*3072 = 9,437,184 pixels. A 4000x3000 request (12,000,000)
                // exceeds it, so the target becomes 4096x2304, which is exactly 9,437,184 pixels,
                // whatever the requested ratio or the swap above.
                int totalPixels = needWidth * needHeight;
                final int MAX_PICTURE_PIXELS_COUNT = 3072*3072;
                if (totalPixels > MAX_PICTURE_PIXELS_COUNT) {
                    needWidth = 4096;
                    needHeight = 2304;
                }
                // The same target is passed both as the wanted size and as the bound.
                pictureSize = chooseOptimalSize(supportedSize, needWidth, needHeight,
                                            needWidth, needHeight, null);
            }
            // The instance is reused across repeated setups until stop nulls it.
            if(cameraCaptureProcessor == null)
                cameraCaptureProcessor = SCameraCaptureProcessor.getInstance();
            try {
                // Any failure in initialize or in enabling face beauty is printed and replaced
                // with "NotSupportedCameraByError"; the cause is not attached.
                cameraCaptureProcessor.initialize(context, cameraId, pictureSize);
                cameraCaptureProcessor.setProcessorParameter(SCameraCaptureProcessor.PARAMETER_ENABLE_FACE_BEAUTY, Boolean.TRUE);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("NotSupportedCameraByError");
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setUpCameraConfig(CameraPreferredConfig config) throws Exception {
        lock.lock();
        try {
            preferredConfig = config.clone();

            // Before onOpened assigns cameraDevice, this method only stores the config and leaves
            // cameraState unchanged.
            if (cameraDevice == null) {
                return;
            }
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                throw new Exception("[setUpCameraConfig]SCALER_STREAM_CONFIGURATION_MAP is null");
            }
            int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            int sensorOrientation  = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            int displayOrientation = CameraUtils.getCameraDisplayOrientation(context, preferredConfig.getFacing(), sensorOrientation);
            Size previewSize = null;
            // The preview target is swapped the same way as the picture target, and 1920x1080 is
            // the bound.
            if (displayOrientation == 90 || displayOrientation == 270) {
                previewSize = chooseOptimalSize(getSupportedPreviewSizes(map),
                        preferredConfig.getPreviewHeight(), preferredConfig.getPreviewWidth(),
                                  1920, 1080, null);
            } else {
                previewSize = chooseOptimalSize(getSupportedPreviewSizes(map),
                        preferredConfig.getPreviewWidth(), preferredConfig.getPreviewHeight(),
                                  1920, 1080, null);
            }
            Range<Integer> fpsRange = getReasonableFpsRange(characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES),
                    preferredConfig.getFps());

            // Falls back to an empty Rect when the active array size is not reported, so the field
            // is never null after this.
            sensorRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (sensorRect == null)
                sensorRect = new Rect();

            boolean isSupportedZooming;
            Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxDigitalZoom != null && maxDigitalZoom > 1.0f) {
                isSupportedZooming = true;
            } else {
                isSupportedZooming = false;
            }
            // 100 when digital zoom above 1x is available, else 0. CameraState also receives the
            // preferred zoom ratio and the max digital zoom, which is 1.0 when not reported.
            int zoomRatio = isSupportedZooming ? 100 : 0;

            String focusMode = getReasonableFocusMode(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), preferredConfig.getFocusMode());

            Boolean isSupportedFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // The preferred flash mode is kept only when the device reports a flash unit;
            // otherwise it is null, and captureStillPicture then adds no flash parameter.
            String flashMode = isSupportedFlash != null && isSupportedFlash == true ? preferredConfig.getFlashMode() : null;

            // Stays 0 unless SIMPLE face detection is listed; createCameraPreviewSession turns
            // face detection on only when this is above 0 and a listener is set.
            int maxNumDetectedFace = 0;
            int[] faceDetectModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            if (faceDetectModes != null) {
                for (int faceDetectMode : faceDetectModes) {
                    if (faceDetectMode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
                        maxNumDetectedFace = characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
                        break;
                    }
                }
            }
            Integer maxNumFocusAreas = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            Integer maxNumMeteringAreas = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

            // Snapshot used by the preview and capture code. The picture size comes from
            // setUpPreCameraConfig, and unreported region counts become 0.
            cameraState = new CameraState(cameraDevice.getId(), sensorOrientation,
                    previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, displayOrientation,
                    pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, preferredConfig.getPictureJpegQuality(),
                    preferredConfig.getFacing(), fpsRange.getLower(), fpsRange.getUpper(),
                    isSupportedZooming, 0, preferredConfig.getZoomRatio(), zoomRatio,
                    (maxDigitalZoom != null ? maxDigitalZoom : 1.f), focusMode,
                    flashMode, maxNumDetectedFace,
                    maxNumFocusAreas != null ? maxNumFocusAreas : 0,
                    maxNumMeteringAreas != null ? maxNumMeteringAreas : 0,
                    getViewAngle(characteristics, true),
                    CameraType.SCAMERA, hardwareLevel);
        } catch (Exception ex) {
            throw ex;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void takePicture(OnTakePictureListener listener) throws Exception {
        lock.lock();
        try {
            if (cameraState == null || cameraDevice == null || previewRequestBuilder == null) {
                if (listener != null)
                    listener.onFail(new Exception("Not ready camera."));
                return;
            }

            // Kept in a field because results arrive asynchronously in captureStillPicture's
            // callback; stop clears it.
            this.takePictureListener = listener;

            cancelFocus(previewRequestBuilder);
            // waiting for focus lock before the still capture
            state = 1;
            lockFocus(previewRequestBuilder);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean stopPreview() {
        lock.lock();
        try {
            // Stops the repeating request, aborts captures in flight, then closes. Errors are
            // printed and ignored, so the reader and surface below are still released.
            if (previewSession != null) {
                try {
                    previewSession.stopRepeating();
                    previewSession.abortCaptures();
                    previewSession.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                previewSession = null;
            }

            if (previewImageReader != null) {
                previewImageReader.close();
                previewImageReader = null;
            }

            if (surface != null) {
                surface.release();
                surface = null;
            }

            // The holder and texture are dropped but not released, so createCameraPreviewSession
            // needs one of them set again before it can build a new session.
            if (surfaceHolder != null || surfaceTexture != null) {
                surfaceHolder = null;
                surfaceTexture = null;
            }
        } finally {
            lock.unlock();
        }
        return true;
    }

    @Override
    public void stop() {
        lock.lock();
        try {
            if (previewSession != null || surface != null) {
                stopPreview();
            }

            if (cameraCaptureProcessor != null) {
                try { cameraCaptureProcessor.deinitialize(); } catch (Exception e) {}
                cameraCaptureProcessor = null;
            }

            // stopPreview already closes the reader when a session or surface exists; this covers
            // a reader left over without either.
            if (previewImageReader != null) {
                previewImageReader.close();
                previewImageReader = null;
            }

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            takePictureListener = null;
            faceDetectionListener = null;
            previewListener = null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void createCameraPreviewSession() throws Exception {
        lock.lock();
        try {
            if (cameraDevice == null || cameraState == null) {
                throw new Exception("Failed create preview session. Not ready");
            }

            // A holder's surface is used as it is. A texture gets the preview size as its buffer
            // size and a new Surface, and any earlier surface is released first.
            if (surfaceHolder != null) {
                surface = surfaceHolder.getSurface();
            } else if (surfaceTexture != null) {
                surfaceTexture.setDefaultBufferSize(cameraState.previewWidth, cameraState.previewHeight);
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(surfaceTexture);
            } else {
                throw new Exception("Failed create preview session. surfaceTexture is null");
            }

            // The preview surface and the reader's surface are both targets of the preview request
            // and both outputs of the session.
            setPreviewImageReader(cameraState.previewWidth, cameraState.previewHeight);

            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.addTarget(previewImageReader.getSurface());

            // The processor builds the session configuration. onConfigured runs later on
            // cameraHandler and takes this lock itself.
            cameraDevice.createCaptureSession(
                    cameraCaptureProcessor.createSessionConfiguration(Arrays.asList(new OutputConfiguration(surface),
                                                                                    new OutputConfiguration(previewImageReader.getSurface())),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            lock.lock();
                            try {
                            // The device may have been stopped or closed before configuration
                            // finished; in that case the new session is ignored.
                            if (cameraDevice == null || cameraState == null) {
                                return;
                            }
                            previewSession = session;

                            updateFlashMode(previewRequestBuilder, cameraState.flashMode);
                            updatePreviewFps(previewRequestBuilder, new Range<Integer>(cameraState.minFps, cameraState.maxFps));
                            // The preview always starts in continuous-picture focus; the focus
                            // mode stored in cameraState is applied only when the preview is
                            // restored after a still capture.
                            updateFocusMode(previewRequestBuilder, "continuous-picture");
                            updateZoomRatio(previewRequestBuilder, cameraState.zoomRatio);
                            updateFaceDetection(previewRequestBuilder, faceDetectionListener != null && cameraState.maxNumDetectedFace > 0);

                            try {
                                // state 0 is plain preview; takePicture sets it to 1 while it
                                // waits for focus.
                                state = 0;
                                previewCaptureCallback = cameraCaptureProcessor.createCaptureCallback(captureCallback, cameraHandler);
                                // The request goes through the processor's buildCaptureRequest. A
                                // CameraAccessException is only printed, leaving previewSession
                                // set without a repeating request.
                                previewSession.setRepeatingRequest(cameraCaptureProcessor.buildCaptureRequest(previewRequestBuilder),
                                                                   previewCaptureCallback, cameraHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                            } finally {
                                lock.unlock();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        }
                    }, cameraHandler));
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void setRepeatingSession(@NonNull CaptureRequest.Builder requestBuilder) throws CameraAccessException {
        if (previewSession != null) {
            CaptureRequest req = cameraCaptureProcessor.buildCaptureRequest(requestBuilder);
            previewSession.setRepeatingRequest(req, previewCaptureCallback, cameraHandler);
        }
    }

    @Override
    protected void captureStillPicture() {
        try {
            // Continuous-picture AF is always requested. "auto" and "on" add auto or always flash
            // to AE; any other flash mode, including null, adds no AE parameter.
            List<SCameraCaptureProcessor.CaptureParameter> parameters = new ArrayList<>();
            parameters.add(new SCameraCaptureProcessor.CaptureParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE));

            String flashMode = cameraState.flashMode;
            if ("auto".equals(flashMode)) {
                parameters.add(new SCameraCaptureProcessor.CaptureParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH));
            } else if ("on".equals(flashMode)) {
                parameters.add(new SCameraCaptureProcessor.CaptureParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH));
            }
            // Capture runs on the current preview session. onShutter and onError are forwarded to
            // the listener, with the error code put into the exception message.
            cameraCaptureProcessor.capture(previewSession, new SCameraCaptureProcessor.CaptureCallback(){

                @Override
                public void onShutter() {
                    if (takePictureListener != null) {
                        takePictureListener.onShutter();
                    }
                }

                @Override
                public void onError(int errorCode){
                    if (takePictureListener != null) {
                        takePictureListener.onFail(new Exception("Error " + errorCode));
                    }
                }

                @Override
                public void onPictureAvailable(ByteBuffer buffer) {
                    // Copies the remaining bytes out of the buffer, which moves its position, and
                    // hands the copy to the listener.
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    if (takePictureListener != null) {
                        takePictureListener.onTakePicture(cameraState, cameraState.pictureWidth, cameraState.pictureHeight,
                                cameraState.previewDisplayedRotation, cameraState.pictureJpegQuality, data);
                    }

                    try {
                        // Restores the preview: idle triggers plus the stored focus and flash
                        // modes, stop repeating, one capture with those settings, then triggers
                        // reset to idle, state back to 0 and repeating resumed. Failures are only
                        // printed.
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                        updateFocusMode(previewRequestBuilder, cameraState.focusMode);
                        updateFlashMode(previewRequestBuilder, cameraState.flashMode);

                        previewSession.stopRepeating();
                        previewSession.capture(previewRequestBuilder.build(), previewCaptureCallback, cameraHandler);
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

                        state = 0;
                        setRepeatingSession(previewRequestBuilder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, null, parameters);
        } catch (Exception ex) {
            // Errors raised while starting the capture reach the listener as a new exception that
            // carries only the original message.
            ex.printStackTrace();
            if (takePictureListener != null)
                takePictureListener.onFail(new Exception(ex.getMessage()));
        }
    }
}
