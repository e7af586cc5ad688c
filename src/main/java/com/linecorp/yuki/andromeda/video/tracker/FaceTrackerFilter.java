/*
 * Connects camera frames to an STFaceTracker and forwards its output to faceListener. start loads
 * the models and enables the filter. onUpdateFrameInfo records the frame geometry and pushes a
 * derived crop to the tracker. onNewFrame submits each frame with a centered rectangle. Tracker
 * callbacks fill two reused FaceFrameData objects, one for camera config and one for faces. After
 * onStop, the next frame delivers DEFAULT once, and submission is then held off until onStart.
 */
package com.linecorp.yuki.andromeda.video.tracker;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.yuki.andromeda.video.filter.FilterStateListener;
import com.linecorp.yuki.camera.effect.android.EffectModelIds;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.sensetime.STFaceTracker;
import com.linecorp.yuki.sensetime.Tracker;
import com.linecorp.yuki.sensetime.model.CameraConfig;
import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.model.SegmentationData;

public final class FaceTrackerFilter implements FilterStateListener<FaceFrameData>, Tracker.Listener {
    public STFaceTracker faceTracker;
    public FilterStateListener.ResultCallback<FaceFrameData> faceListener;

    /**
     * Reused across callbacks, so listeners get the same object every time, and its fields are
     * overwritten by the next update.
     */
    private FaceFrameData cameraData =  new FaceFrameData(FaceFrameData.Kind.FIRST);
    private FaceFrameData faceData =  new FaceFrameData(FaceFrameData.Kind.SECOND);
    
    private RenderRotation rotation = RenderRotation.ORIENTATION_0;
    private boolean mirroredFrame = false;
    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * Both flags are set by onStop and cleared by onStart. While faceDetected is true, no frame
     * reaches the tracker.
     */
    private boolean pendingReset = false;
    private boolean faceDetected = false;

    public boolean enabled = false;
    public boolean segmentationEnabled = false;
    public boolean mirrored = false;
    private boolean ready = false;

    /**
     * Replaced by the preview controller's ratio on each frame-info update. 0.5625 equals 9/16,
     * and it is used as a divisor.
     */
    private float aspectRatio = 0.5625f;

    public boolean faceMirror = false;
    public int mode = 0;

    private final int maxFaces = 5;

    private CameraPreviewController effectConfig;
    private boolean flipEncoding;

    public FaceTrackerFilter(CameraPreviewController effectConfig, boolean flipEncoding) {

        this.effectConfig = effectConfig;
        this.flipEncoding = flipEncoding;
    }

    /**
     * Returns 0 on success or the model id of the step that failed. An exception from anything
     * else, such as the constructor, reports nextModelId. On any failure enabled stays false, so
     * frames are ignored.
     */
    public int start(Context context) {

        int reason = 0;
        try {
            faceTracker = new STFaceTracker(context, maxFaces);

            // Model types: 11 video tracking, 13 segmentation, 14 blendshape.
            if (!faceTracker.setupModel(11, "")) {
                reason = EffectModelIds.faceVideoModelId;
                throw new RuntimeException("ERROR_MSG_MODEL_VIDEO_FAILED");
            }

            // The segmentation model is loaded only when flipEncoding is set.
            if (flipEncoding) {
                if (!faceTracker.setupModel(13, "")) {
                    reason = EffectModelIds.segmentModelId;
                    throw new RuntimeException("ERROR_MSG_MODEL_SEGMENT_FAILED");
                }
            }

            if (!faceTracker.setupModel(14, "")) {
                reason = EffectModelIds.blendshapeModelId;
                throw new RuntimeException("ERROR_MSG_MODEL_BLENDSHAPE_FAILED");
            }

            faceTracker.setListener(this);

            enabled = true;
            updateCameraConfig();
        } catch (Exception ex) {
            // reason is still 0 only when the exception did not come from a failed model setup.
            if (reason == 0) {
                reason = EffectModelIds.nextModelId;
            }
        }

        return reason;
    }


    @Override
    public void onNewFrame(byte[] frameData) {
        if(!enabled) {
            return;
        }

        // Runs on every enabled frame, including the reset frame and the suppressed ones.
        faceTracker.updateCameraConfigToKuru();

        // The reset goes out on the first frame after onStop, and that frame is not submitted.
        if(pendingReset) {
            pendingReset = false;
            notifyFaceData(FaceFrameData.DEFAULT);
            return;
        }

        if(faceDetected) {
            return;
        }

        // The rectangle width equals frameHeight, so left is always 0. For example, frameWidth
        // 1280, frameHeight 720 and ratio 0.5625 give height 1280 and top (1280-1280)/2 = 0.
        int detectedFaceWidth  = frameHeight;
        int detectedFaceHeight = (int)((detectedFaceWidth / aspectRatio) + 0.5f);

        int left = (frameHeight - detectedFaceWidth) / 2;
        int top  = (frameWidth - detectedFaceHeight) / 2;

        faceTracker.updateFaceDataToKuru(frameData, new Rect(left, top, left + detectedFaceWidth, top + detectedFaceHeight), segmentationEnabled, mirrored);
    }

    @Override
    public void onUpdateFrameInfo(int frameWidth, int frameHeight, @NonNull RenderRotation rotation, boolean mirrored) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.rotation = rotation;
        this. mirroredFrame =  mirrored;

        if(effectConfig != null) {
            aspectRatio = effectConfig.ratio.ratio;
        }

        updateCameraConfig();
    }

    @Override
    public void onStart() {
        faceDetected = false;
        pendingReset = false;
    }

    @Override
    public void onStop() {
        faceDetected = true;
        pendingReset = true;
    }

    public void setSegmentationEnabled(boolean isEnable) {
        // Ignored until start has created the tracker.
        if(faceTracker != null) {
            segmentationEnabled = isEnable;
        }
    }

    private void notifyFaceData(@NonNull FaceFrameData faceFrameData){
        if(faceListener !=  null){
            faceListener.onResult(faceFrameData);
        }
    }

    /**
     * Returns early unless start succeeded. At 90 or 270 degrees the crop is based on frameHeight,
     * otherwise on frameWidth. faceMirror swaps which side gets divided. For example, orientation
     * 90, frameHeight 720 and ratio 0.5625 give 720x1280, or 1280x720 with faceMirror set. The
     * casts truncate.
     */
    private void updateCameraConfig() {

        if(!enabled) {
            return;
        }

        int orientation = rotation.getDegreeOrientation();
        int croppedWidth = 0;
        int croppedHeight = 0;

        if(orientation%180 > 0) {
            if (faceMirror) {
                croppedWidth = (int)(frameHeight / aspectRatio);
                croppedHeight = frameHeight;
            } else {
                croppedWidth = frameHeight;
                croppedHeight = (int)(frameHeight/aspectRatio);
            }
        } else {
            if (faceMirror) {
                croppedWidth = (int)(frameWidth / aspectRatio);
                croppedHeight = frameWidth;
            } else {
                croppedWidth = frameWidth;
                croppedHeight = (int)(frameWidth/aspectRatio);
            }
        }

        faceTracker.onCameraChanged(orientation, frameWidth, frameHeight, croppedWidth, croppedHeight, 1.0f, 1.0f, mode, mirroredFrame);
    }

    @Override
    public void onSTFaceTrackerCameraConfigUpdated(CameraConfig config) {
        cameraData.cameraConfig = config;
        notifyFaceData(cameraData);
    }

    @Override
    public void onSTFaceTrackerFaceDataUpdated(FaceData[] faces, CameraConfig cameraConfig, final int faceCount, SegmentationData segmentation) {
        faceData.faces = faces;
        faceData.cameraConfig = cameraConfig;
        faceData.faceCount = faceCount;
        faceData.segmentation = segmentation;

        notifyFaceData(faceData);
    }
}
