/*
 * Serves as the base for face trackers built on STMobileHumanActionNative. The constructor runs a
 * gate check and sets the face limit, setupModel routes a model id to a loader, and
 * trackFaceAction forwards each camera frame to the native detector. Only the face-model loader is
 * implemented here; segmentation and blend-shape loading are hooks that subclasses can override.
 * isInitialized reports whether the last face-model load succeeded, and onRelease destroys the
 * native instance.
 */
package com.linecorp.yuki.sensetime;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.yuki.sensetime.model.CameraConfig;
import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.model.SegmentationData;
import com.linecorp.yuki.sensetime.util.YukiLog;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;

import g.a.a.a.a.d_2;

public abstract class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();

    public final static int MODEL_ID_ST_SEGMENT = 13;
    public final static int MODEL_ID_ST_FACE_VIDEO = 11;
    public final static int MODEL_ID_ST_FACE_PICTURE = 12;
    public final static int MODEL_ID_BLENDSHAPE = 14;

    public final static int NO_FACE_DETECTED = 0;
    public final static float SENSETIME_SCORE_FACTOR = 9.0f;
    public final static int DEFAULT_MAX_TRACK_CNT = 30;

    /**
     * Callbacks registered through setListener, for per-frame face results and for camera
     * configuration changes.
     */
    public interface Listener {
        void onSTFaceTrackerFaceDataUpdated(FaceData[] faceData, CameraConfig cc, int width, SegmentationData segmentationData);

        void onSTFaceTrackerCameraConfigUpdated(CameraConfig cc);
    }

    /**
     * Model asset used by initModelFile when it is given an empty path. It is not assigned in this
     * class, so unless a subclass sets it, an empty path fails.
     */
    protected String assetModelFilePath;

    protected int createConfig;
    protected int maxFaceCount;
    protected boolean isInitialized;

    protected STMobileHumanActionNative faceSdkInstance = new STMobileHumanActionNative();
    protected Context context;
    protected Listener listener = null;
    protected CameraConfig cc = new CameraConfig();
    protected int faceCount = 0;

    protected FaceData[] faceDatas;

    public Tracker(Context context, int config, int maxTrackCnt) {
        YukiLog.d(TAG, "init tracker");
        this.context = context;
        this.createConfig = config;
        // Limits outside 1..30 fall back to 30: 0 or 45 become 30, while 5 stays 5.
        this.maxFaceCount = maxTrackCnt > 0 && maxTrackCnt <= DEFAULT_MAX_TRACK_CNT ? maxTrackCnt : DEFAULT_MAX_TRACK_CNT;
        long tik = System.currentTimeMillis();
        // When d_2.a(context) returns false the constructor throws, so no Tracker exists unless
        // that check passes.
        if (d_2.a(context)) {
            // parameter 3: maximum number of faces to track
            faceSdkInstance.setParam(3, maxFaceCount);
            long tok = System.currentTimeMillis();
            YukiLog.i(TAG, "sensetime init time: " + (tok - tik));
        } else {
            throw new RuntimeException("license failed!");
        }
    }

    /**
     * Both face model ids share one loader and are the only cases that update isInitialized, so a
     * failed reload sets it back to false. Unknown ids return false.
     */
    public boolean setupModel(int modelIndex, String modelFilePath) {
        boolean ok = false;
        switch (modelIndex) {
            case MODEL_ID_ST_FACE_VIDEO:
            case MODEL_ID_ST_FACE_PICTURE:
                ok = initModelFile(modelFilePath);
                isInitialized = ok;
                break;
            case MODEL_ID_ST_SEGMENT:
                ok = initSegment(modelFilePath);
                break;
            case MODEL_ID_BLENDSHAPE:
                ok = initBlendShape(modelFilePath);
                break;
            default:
                break;
        }
        return ok;
    }


    /**
     * Returns false here; subclasses override it to support segmentation.
     */
    protected boolean initSegment(String modelPath) {
        return false;
    }

    /**
     * Returns false here; subclasses override it to support blend shapes.
     */
    protected boolean initBlendShape(String modelPath) {
        return false;
    }

    /**
     * A non-empty path loads from the file system; an empty or null path falls back to
     * assetModelFilePath loaded through the AssetManager, returning false if that is empty too. A
     * nonzero native return code or any exception also yields false.
     */
    protected boolean initModelFile(String modelPath) {
        boolean modelCreated = false;
        try {
            if (!TextUtils.isEmpty(modelPath)) {
                int ret = faceSdkInstance.createInstance(modelPath, createConfig);
                YukiLog.d(TAG, "Tracker initModelFile ret=" + ret + ", path=" + modelPath);
                if (ret != 0) return modelCreated;
            } else {
                if (TextUtils.isEmpty(assetModelFilePath)) return modelCreated;
                int ret = faceSdkInstance.createInstanceFromAssetFile(assetModelFilePath, createConfig,
                        context.getAssets());
                YukiLog.d(TAG, "Tracker initModelFile ret=" + ret + ", asset=" + assetModelFilePath);
                if (ret != 0) return modelCreated;
            }
            // parameter 3: maximum number of faces to track, applied once the native instance exists
            int paramRet = faceSdkInstance.setParam(3, maxFaceCount);
            // The setParam return code is only logged, so success is reported whenever the
            // instance was created.
            YukiLog.d(TAG, "Tracker setParam max face count ret=" + paramRet + ", count=" + maxFaceCount);
            modelCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelCreated;
    }

    /**
     * Destroys the native instance created by initModelFile.
     */
    public void onRelease() {
        faceSdkInstance.destroyInstance();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setCameraConfig(CameraConfig cc) {
        this.cc = cc;
    }

    public CameraConfig getCameraConfig() {
        return cc;
    }

    public int getMaxFaceCount() {
        return maxFaceCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes the raw frame and its metadata straight to the native detector and returns its result
     * unchanged.
     */
    public STHumanAction trackFaceAction(byte[] data, int cameraId, long timeStamp, int imageWidth, int imageHeight, int orientation) {
        return faceSdkInstance.humanActionDetect(data, cameraId, timeStamp, imageWidth, imageHeight, orientation);
    }
}
