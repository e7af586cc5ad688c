/*
 * Reuses STFaceTracker's tracking with segmentation always off and sends its results to its own
 * TrackerListener, because the base setListener is turned into a no-op. Each frame call also
 * rotates, and for the front camera mirrors, a copy of the tracking result into preview
 * orientation and reports the face rectangles through the extra callback. setLayDownDevice can
 * force a fixed orientation value in place of the one computed from the sensor.
 */
package com.linecorp.yuki.sensetime;

import android.content.Context;
import android.graphics.Rect;

import com.linecorp.yuki.sensetime.model.CameraConfig;
import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.model.SegmentationData;
import com.linecorp.yuki.sensetime.model.SkipFramePolicy;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileFaceInfo;

import common.android.support.device.util.OrientationSensor;

public class STFaceTrackerWithRect extends STFaceTracker {

    /**
     * When set, defaultDirection replaces the computed orientation for every frame.
     */
    private boolean isLayDownDevice = false;
    private int defaultDirection =  OrientationSensor.DeviceRotation.Deg90.degrees;

    /**
     * The only listener this class notifies; the base listener field is never set through
     * setListener here.
     */
    private TrackerListener tracklistener = null;

    public STFaceTrackerWithRect(Context context, int detectionConfig) {
        super(context, detectionConfig);
    }

    public STFaceTrackerWithRect(Context context,
                         int detectionConfig,
                         SkipFramePolicy skipFramePolicy,
                         int defaultDeviceDirection) {
        super(context,
                detectionConfig,
                skipFramePolicy,
                defaultDeviceDirection,
                false);
    }

    @Override
    public void updateCameraConfigToKuru() {
        // Same orientation logic as the base, but the config goes to tracklistener.
        cc.deviceOrientation = (accel == null)
                ? 0
                : getDeviceOrientationDegree(OrientationSensor.currentRotation.degrees);

        if (tracklistener != null) {
            tracklistener.onSTFaceTrackerCameraConfigUpdated(cc);
        }
    }

    public void setTrackerListener(TrackerListener tracklistener) {
        this.tracklistener = tracklistener;
    }

    @Override
    public void setListener(Listener listener) {
        //disable base Listener
    }

    /**
     * The direction is passed to trackFaceAction exactly as given, in place of the 0–3 value from
     * computeOrientationForSenseTime.
     */
    public void setLayDownDevice(boolean isLayDown, int direction){
        isLayDownDevice = isLayDown;
        defaultDirection = direction;
    }

    @Override
    public int updateFaceDataToKuru(byte[] imgData,
                                    Rect displayRegion,
                                    boolean isSegmentActivated,
                                    boolean spamReduceRequested) {

        // Same early return and skip policy as the base; a skipped frame returns the previous
        // count and no callbacks fire.
        if (!isInitialized || imgData == null) {
            return 0;
        }

        if (skipFramePolicy.asInt() > 0) {
            skipFrameCount++;
            if (skipFrameCount % skipFramePolicy.asInt() == 0) {
                skipFrameCount = 0;
                return faceCount;
            }
        }

        int sensetimeStyleOrientation = computeOrientationForSenseTime(
                cc.isFrontCamera, cc.cameraOrientation, (accel == null ? 0 : OrientationSensor.currentRotation.degrees));
        if(isLayDownDevice){
            sensetimeStyleOrientation = defaultDirection;
        }

        STHumanAction humanAction = trackFaceAction(
                imgData,
                3,
                detectConfigForVideo,
                sensetimeStyleOrientation,
                cc.previewWidth,
                cc.previewHeight);

        if (humanAction == null) {
            return 0;
        }

        STMobileFaceInfo[] faces = humanAction.getFaceInfos();
        int numFaces = faces == null ? 0 : faces.length;
        numFaces = Math.min(numFaces, maxFaceCount);
        // As in the base, only the first faceCount entries are filled after the score filter.
        faceDatas = new FaceData[numFaces];

        faceCount = 0;
        for (int i = 0; i < numFaces; ++i) {
            if (faces[i].face106.getScore() > 9.0f) {

                faceDatas[faceCount] = new FaceData(faces[i], i);
                faceCount += 1;
            }
        }

        if (tracklistener != null) {
                // The segmentation argument is always null here.
                tracklistener.onSTFaceTrackerFaceDataUpdated(faceDatas, cc, faceCount, null);
        }

        if (humanAction != null && humanAction.faceCount > 0) {
            // Covers the first numFaces faces whatever their score, so it can hold boxes for faces
            // left out of faceDatas.
            Rect[] rects = new Rect[numFaces];
            // Works on the rotated copy, so the tracking result is not changed.
            STHumanAction _humanAction = processHumanActionResult(
                    humanAction,
                    cc.isFrontCamera,
                    cc.cameraOrientation,
                    true);
            STMobileFaceInfo[] faceInfoCopy = _humanAction.getFaceInfos();

            for(int i = 0; i < numFaces; i++ ){
                rects[i] = faceInfoCopy[i].face106.getRect().convertToRect();
            }
            if (tracklistener != null) {
                tracklistener.onSTFaceTrackerFaceRectUpdated(rects, cc);
            }

        }

        return faceCount;
    }


    /**
     * 适配各个方向的人脸rect
     */
    private STHumanAction processHumanActionResult(STHumanAction humanAction, boolean isFrontCam, int cameraOrientation, boolean keepOriginalFace) {
        // Stays the input when the orientation is neither 90 nor 270, so 0 and 180 come back
        // unchanged.
        STHumanAction handledHumanAction = humanAction;
        if (humanAction == null) {
            return null;
        }

        if (isFrontCam && cameraOrientation == 90) {
            // Rotation code 1 for orientation 90 and 3 for 270. Front-camera results are then
            // mirrored across previewHeight, the width after a quarter turn.
            handledHumanAction = STHumanAction.humanActionRotate(cc.previewWidth, cc.previewHeight, 1,
                    keepOriginalFace, humanAction);
            handledHumanAction = STHumanAction.humanActionMirror(cc.previewHeight, handledHumanAction);
        } else if (isFrontCam && cameraOrientation == 270) {
            handledHumanAction = STHumanAction.humanActionRotate(cc.previewWidth, cc.previewHeight, 3,
                    keepOriginalFace, humanAction);
            handledHumanAction = STHumanAction.humanActionMirror(cc.previewHeight, handledHumanAction);
        } else if (!isFrontCam && cameraOrientation == 270) {
            handledHumanAction = STHumanAction.humanActionRotate(cc.previewWidth, cc.previewHeight, 3,
                    keepOriginalFace, humanAction);
        } else if (!isFrontCam && cameraOrientation == 90) {
            handledHumanAction = STHumanAction.humanActionRotate(cc.previewWidth, cc.previewHeight, 1,
                    keepOriginalFace, humanAction);
        }
        return handledHumanAction;
    }


    public interface TrackerListener {
        /**
         * The fourth argument is always null from this class.
         */
        void onSTFaceTrackerFaceDataUpdated(FaceData[] faceDatas, CameraConfig cc, int faceCount, SegmentationData segmentationData);
        void onSTFaceTrackerCameraConfigUpdated(CameraConfig cc);
        void onSTFaceTrackerFaceRectUpdated(Rect[] rect, CameraConfig cc);
    }

}
