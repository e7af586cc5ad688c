/*
 * Runs per-frame face tracking on camera preview bytes and pushes the results, plus the camera
 * setup, to the listener inherited from Tracker. Construction loads the video model and,
 * optionally, a segmentation sub-model, starts an orientation sensor and tries to create a
 * TensorFlow blend-shape helper. onCameraChanged must fill the shared camera config cc before
 * updateFaceDataToKuru runs, since both read it without a null check. Each frame call may be
 * skipped by the skip policy, picks an orientation from camera facing and device rotation, filters
 * faces by score and by the segmentation mask, and returns the kept count. release undoes the
 * sensor and helper setup and stops further tracking.
 */
package com.linecorp.yuki.sensetime;

import android.content.Context;
import android.graphics.Rect;

import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.model.SegmentationData;
import com.linecorp.yuki.sensetime.model.SkipFramePolicy;
import com.linecorp.yuki.sensetime.util.KuruAspectRatio;
import com.linecorp.yuki.sensetime.util.YukiLog;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STImage;
import com.sensetime.stmobile.model.STMobileFaceInfo;

import common.android.support.device.util.OrientationSensor;

public class STFaceTracker extends Tracker {
    private static final String TAG = "STFaceTracker";

    /**
     * Created in the constructor and set to null by release; once null, device rotation is read as
     * 0 by both update methods.
     */
    protected OrientationSensor accel;
    /**
     * Detection flags sent with every frame; updateFaceDataToKuru sets or clears only bit 0x10000,
     * following segmentation activation.
     */
    protected long detectConfigForVideo = 61L;
    private static int createConfigForVideo = 131152;
    private boolean isSegmentActivated;
    private boolean useSegmentation;

    /**
     * Counts calls for the skip policy and goes back to 0 each time a frame is dropped.
     */
    protected int skipFrameCount = 0;
    protected SkipFramePolicy skipFramePolicy;
    /**
     * Kept here so that onCameraChanged can copy it into the camera config it refills.
     */
    private boolean isFlipEncoding;
    /**
     * Stays null if construction throws; blend-shape coefficients are then never computed.
     */
    private TensorFlow tensorFlow = null;

    public STFaceTracker(Context context, int detectionConfig) {
        // Defaults: no frame skipping, device direction 0 and segmentation requested.
        this(context, detectionConfig, SkipFramePolicy.NONE, 0 /* default device direction*/, true /*use segmentation*/);
    }

    public STFaceTracker(Context context,
                         int detectionConfig,
                         SkipFramePolicy skipFramePolicy,
                         int defaultDeviceDirection,
                         boolean useSegmentation) {
        super(context, createConfigForVideo, detectionConfig);
        assetModelFilePath = "M_SenseME_Face_Video_5.3.0_v1.model";

        this.skipFramePolicy = skipFramePolicy;
        this.useSegmentation = useSegmentation;

        if (this.useSegmentation) {
            int result = faceSdkInstance.addSubModelFromAssetFile("M_SenseME_Segment_1.5.0.model", context.getAssets());
            // Segmentation stays enabled only when the sub-model load returns 0; any other result
            // turns it off for the tracker's lifetime.
            this.useSegmentation = (result == 0);
            // These parameters are set whether or not the sub-model loaded.
            faceSdkInstance.setParam(1, 160f);
            faceSdkInstance.setParam(2, 0.0f);
            faceSdkInstance.setParam(8, 1.0f);
            YukiLog.i(TAG, "add segment model result: " + this.useSegmentation);
        }
        accel = new OrientationSensor(context);
        accel.defaultRotation = OrientationSensor.DeviceRotation.fromValue(defaultDeviceDirection);
        // listen to the accelerometer (normal delay); fall back to the default rotation if that fails
        if (!accel.started) {
            accel.started = true;
            // Deg90 is assumed until the sensor reports. If registration fails, the configured
            // default rotation is used. currentRotation is static, so every tracker instance sees
            // the same value.
            OrientationSensor.currentRotation = OrientationSensor.DeviceRotation.Deg90;
            if (!accel.sensorManager.registerListener(accel.sensorListener, accel.sensorManager.getDefaultSensor(1), 3)) {
                OrientationSensor.currentRotation = accel.defaultRotation;
            }
        }

        // A failure here is only logged, and construction carries on without blend shapes.
        try {
            tensorFlow = new TensorFlow(context);
        } catch(Exception e) {
            YukiLog.e(TAG, e.getMessage());
        }
        // Set even when segmentation or TensorFlow setup failed, so frame tracking still runs
        // without those features.
        isInitialized = true;
    }

    @Override
    public void finalize() throws Throwable {
        YukiLog.d(TAG, "finalize called");
        super.finalize();
    }

    /**
     * Safe to call twice: accel and tensorFlow are null-checked and cleared. Afterwards
     * isInitialized is false, so updateFaceDataToKuru returns 0 at once.
     */
    public void release() {
        YukiLog.d(TAG, "release called");
        super.onRelease();

        if (accel != null) {
            // Unregisters only when started is set, so a listener that was never registered is not
            // removed.
            if (accel.started) {
                accel.started = false;
                accel.sensorManager.unregisterListener(accel.sensorListener);
            }
            accel = null;
        }
        if (tensorFlow != null) {
            tensorFlow.release();
            tensorFlow = null;
        }
        isInitialized = false;
    }

    public void setFlipEncoding(boolean isFlipEncoding) {
        // Stored first so a later onCameraChanged keeps the setting. If a config already exists,
        // it is updated and its matrix rebuilt right away.
        this.isFlipEncoding = isFlipEncoding;
        if (cc != null) {
            cc.isFlipEncoding = isFlipEncoding;
            cc.buildMatrix();
        }
    }


    public void onSensorChanged(float[] quaternion) {
        // A null quaternion, or no camera config yet, is ignored.
        if (quaternion != null && cc != null) {
            cc.setGyroQuaternion(quaternion);
        }
    }

    public void onCameraChanged(int cameraOrientation, int previewWidth, int previewHeight, boolean isFront) {
        // With display size 0x0 the aspect-ratio step below is skipped, and crop 1.0 and rotation
        // 0 leave the preview as is.
        onCameraChanged(cameraOrientation, previewWidth, previewHeight, 0, 0, 1.0f, 1.0f, 0, isFront);
    }

    public void onCameraChanged(int cameraOrientation, int previewWidth, int previewHeight,
                                int displayWidth, int displayHeight, float cropFactorX, float cropFactorY, int displayRotation, boolean isFront) {
        YukiLog.i(TAG, String.format("onCameraChanged - cameraOrientation: %d, cameraWidth: %d, " +
                        "cameraHeight: %d, displayWidth: %d, displayHeight: %d, cropX: %f, cropY: %f, displayRotation: %d, isFront: %b",
                cameraOrientation, previewWidth, previewHeight, displayWidth, displayHeight, cropFactorX, cropFactorY, displayRotation, isFront));

        // The front camera adds the display rotation and the back camera subtracts it. Example:
        // front 270 + 90 = 360, which is 0 after % 360. Back 90 - 180 = -90, and Java's % keeps
        // that negative.
        int rotaion = isFront ? cameraOrientation + displayRotation : cameraOrientation - displayRotation;
        rotaion = rotaion % 360;

        cc.cameraOrientation = cameraOrientation;
        cc.cameraRotation = rotaion;
        // Example: rotation -90 gives (360 + 90) % 360 = 90, and rotation 0 gives 360 % 360 = 0.
        cc.compensatedCameraRotation = (360 - rotaion) % 360;
        cc.isFrontCamera = isFront;
        cc.previewWidth = previewWidth;
        cc.previewHeight = previewHeight;
        cc.displayWidth = displayWidth;
        cc.displayHeight = displayHeight;
        cc.displayRotation = displayRotation;
        cc.cropX = cropFactorX;
        cc.cropY = cropFactorY;
        cc.isFlipEncoding = isFlipEncoding;
        // A 0 width or height would make no usable ratio, so the aspect ratio is only updated when
        // both are set.
        if (displayWidth != 0 && displayHeight != 0) {
            cc.setAspectRatio(KuruAspectRatio.of(displayWidth, displayHeight));
        }
        // Rebuilt last, after every field above is assigned, so the matrix reflects the whole new
        // setup.
        cc.buildMatrix();
    }

    public void updateCameraConfigToKuru() {
        // Without a sensor, the device orientation is reported as 0. Otherwise the current
        // rotation's degrees go through getDeviceOrientationDegree.
        cc.deviceOrientation = (accel == null)
                ? 0
                : getDeviceOrientationDegree(OrientationSensor.currentRotation.degrees);

        if (listener != null) {
            listener.onSTFaceTrackerCameraConfigUpdated(cc);
        }
    }

    public int updateFaceDataToKuru(byte[] imgData, boolean computeBlendShape, boolean spamReduceRequested) {
        // Forwards its two flags by position to the four-argument overload, with an empty display
        // rectangle.
        return updateFaceDataToKuru(imgData, new Rect(0, 0, 0, 0), computeBlendShape, spamReduceRequested);
    }

    public int updateFaceDataToKuru(byte[] imgData,
                                    Rect displayRegion,
                                    boolean isSegmentActivated,
                                    boolean computeBlendShape) {

        // Returns 0 after release, before setup finishes, or for null data, and the listener is
        // not called.
        if (!isInitialized || imgData == null) {
            return 0;
        }

        // With a policy value of N, every Nth call is dropped and returns the previous face count
        // without tracking or notifying. Example: N = 3, so calls 1 and 2 track and call 3 returns
        // early and resets the counter.
        if (skipFramePolicy.asInt() > 0) {
            skipFrameCount++;
            if (skipFrameCount % skipFramePolicy.asInt() == 0) {
                skipFrameCount = 0;
                return faceCount;
            }
        }
        // The flag bit only changes when segmentation loaded and the request differs from the last
        // frame, so repeated calls with the same value leave the config alone.
        if (useSegmentation && this.isSegmentActivated != isSegmentActivated) {
            this.isSegmentActivated = isSegmentActivated;
            if (this.isSegmentActivated) {
                detectConfigForVideo = detectConfigForVideo | 0x10000L;
            } else {
                detectConfigForVideo = detectConfigForVideo & ~0x10000L;
            }
        }
        // With no sensor, the device direction is 0.
        int sensetimeStyleOrientation = computeOrientationForSenseTime(
                cc.isFrontCamera, cc.cameraOrientation, (accel == null ? 0 : OrientationSensor.currentRotation.degrees));

        // Format code 3 is the same code STImageTracker uses for NV21 data.
        STHumanAction humanAction = trackFaceAction(
                imgData,
                3,
                detectConfigForVideo,
                sensetimeStyleOrientation,
                cc.previewWidth,
                cc.previewHeight);

        // A null result returns 0 without touching faceDatas, faceCount or the listener.
        if (humanAction == null) {
            return 0;
        }


        // The mask image is only present when segmentation output exists. Without it,
        // segmentationData stays null and no face is filtered by the mask.
        STImage buf = humanAction.getImage();
        SegmentationData segmentationData = null;
        if (buf != null) {
            segmentationData = new SegmentationData(buf.imageData, buf.width, buf.height, cc.cameraOrientation, cc.cropX, cc.cropY);
        }
        STMobileFaceInfo[] faces = humanAction.getFaceInfos();
        int numFaces = faces == null ? 0 : faces.length;
        // Caps the faces handled at maxFaceCount.
        numFaces = Math.min(numFaces, maxFaceCount);
        // Sized to all handled faces, but only the first faceCount entries are filled; the rest
        // stay null.
        faceDatas = new FaceData[numFaces];

        faceCount = 0;
        for (int i = 0; i < numFaces; ++i) {
            // Faces scoring 9.0 or lower are dropped before any other check.
            if (faces[i].face106.getScore() > 9.0f) {
                if (buf != null) {
                    Rect rect = faces[i].face106.getRect().convertToRect();
                    // Maps the face-box center from preview to mask coordinates. Example: center
                    // (640, 360) on a 1280x720 preview with a 160x90 mask gives (80, 45), so the
                    // index is 80 + 160 * 45 = 7280.
                    int centerX = rect.centerX() * buf.width / cc.previewWidth;
                    int centerY = rect.centerY() * buf.height / cc.previewHeight;
                    int pixelIndex = centerX + buf.width * centerY;

                    // A face is kept when its center falls outside the mask array or lands on a
                    // mask byte of 0; any other byte drops it.
                    if (pixelIndex < 0 || pixelIndex >= buf.imageData.length || buf.imageData[pixelIndex] == 0) {
                        // The SDK index i is stored, not the compacted slot, so kept faces can
                        // still be matched to the original face list.
                        faceDatas[faceCount] = new FaceData(faces[i], i);
                        if (computeBlendShape && tensorFlow != null) {
                            tensorFlow.setBlendShapeCoefficient(faceDatas[faceCount]);
                        }
                        faceCount += 1;
                    } else {
                        YukiLog.d(TAG, "Skip the face located outside of the segmentation area. num: " + i + ", centerX: " + centerX + ", centerY: " + centerY);
                    }
                } else {
                    faceDatas[faceCount] = new FaceData(faces[i], i);
                    if (computeBlendShape && tensorFlow != null) {
                        tensorFlow.setBlendShapeCoefficient(faceDatas[faceCount]);
                    }
                    faceCount += 1;
                }
            }
        }

        // Called on every tracked frame, even when no face is kept.
        if (listener != null) {
            listener.onSTFaceTrackerFaceDataUpdated(faceDatas, cc, faceCount, segmentationData);
        }

        return faceCount;
    }

    protected int computeOrientationForSenseTime(boolean cameraIsFrontFacing, int cameraOrientation, int deviceDirection) {
        // Because & binds looser than + and -, each term is masked to two bits, so the result is
        // always in 0–3. Example: front camera, orientation 270, direction 0: 3 + (5 & 3) = 4, and
        // 4 & 3 = 0. Back camera, orientation 90, direction 0: 1 + 3 = 4, which also gives 0.
        int result = cameraOrientation / 90 & 0x0003;
        if (cameraIsFrontFacing) {
            result += 5 - deviceDirection & 0x0003;
        } else {
            result += 3 + deviceDirection & 0x0003;
        }
        return result & 0x0003;
    }

    private void showFaceExpressionInfo(boolean[] faceExpressionInfo) {
        // print faceExpression Result
        if (faceExpressionInfo != null) {
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_HEAD_NORMAL.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] head_normal");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_SIDE_FACE_LEFT.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] side_face_left");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_SIDE_FACE_RIGHT.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] side_face_right");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_TILTED_FACE_LEFT.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] tilted_face_left");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_TILTED_FACE_RIGHT.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] tilted_face_right");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_HEAD_RISE.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] head_rise");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_HEAD_LOWER.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] head_lower");
            }

            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_TWO_EYE_OPEN.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] two_eye_open");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_TWO_EYE_CLOSE.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] two_eye_close");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_LEFTEYE_CLOSE_RIGHTEYE_OPEN.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] lefteye_close_righteye_open");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_LEFTEYE_OPEN_RIGHTEYE_CLOSE.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] lefteye_open_righteye_close");
            }

            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_MOUTH_OPEN.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] mouth_open");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_MOUTH_CLOSE.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] mouth_close");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_FACE_LIPS_POUTED.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] face_lips_pouted");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_FACE_LIPS_UPWARD.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] face_lips_upward");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_FACE_LIPS_CURL_LEFT.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] lips_curl_left");
            }
            if (faceExpressionInfo[STMobileHumanActionNative.STMobileExpression.ST_MOBILE_EXPRESSION_FACE_LIPS_CURL_RIGHT.getExpressionCode()]) {
                YukiLog.i(TAG, "[Expression] lips_curl_right");
            }
        } else {
            YukiLog.w(TAG, "[Expression] faceExpressionInfo is null");
        }
    }

    // maps a device rotation index to degrees
    protected int getDeviceOrientationDegree(int d) {
        // Inputs 0 to 3 map to 270, 0, 90 and 180. Any other value, including 90, 180 or 270,
        // returns 0.
        switch (d) {
            case 0:
                return 270;
            case 1:
                return 0;
            case 2:
                return 90;
            case 3:
                return 180;
            default:
                return 0;
        }
    }
}
