/*
 * Runs person segmentation on camera frames through a SegmentationTracker and forwards the results
 * to segmentationListener. startTracker builds a tracker from a model path, pushes the stored
 * frame geometry and enables tracking. stopTracker releases the tracker and sends a null result.
 * Frames go either to submitFrame, with results arriving later in onResult, or to detect, which
 * calls onResult at once. Most accesses to segmentationTracker happen inside synchronized(lock).
 */
package com.linecorp.yuki.andromeda.video.tracker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.yuki.andromeda.video.filter.SegmentationCallbacks;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.EffectModelIds;
import com.linecorp.yuki.camera.effect.android.capture.CaptureConfig;
import com.linecorp.yuki.dlkit.segmentation.SegmentationResult;
import com.linecorp.yuki.dlkit.segmentation.SegmentationTracker;
import com.linecorp.yuki.dlkit.utils.TimingSampler;

public class SegmentationFilter implements SegmentationCallbacks<SegmentationResult>, SegmentationTracker.SegmentationListener {

    @NonNull
    public static final String TAG = "a";

    public SegmentationTracker segmentationTracker;
    public SegmentationCallbacks.SegmentationListener<SegmentationResult> segmentationListener;
    /**
     * Java monitors are reentrant, so startTracker can call stopTracker and applyFrameInfo while
     * already holding this lock.
     */
    public Object lock = new Object();

    private Context context;

    private TimingSampler frameTimer;

    // Frame info
    private RenderRotation rotation = RenderRotation.ORIENTATION_0;
    private boolean mirrored = false;
    private int frameWidth = 0;
    private int frameHeight = 0;
    public int frameOrientation = 0;
    /**
     * Passed to the tracker as they are. They start at 0 and are set only by outside code.
     */
    public int outputWidth = 0;
    public int outputHeight = 0;

    private boolean initialized = false;
    public boolean trackingEnabled =  false;

    private boolean asyncEnabled  =  false;
    private boolean flipEncoding  =  false;

    private boolean trackerResult = false;

    private String modelPath = null;
    private boolean fromAssets =  false;

    public SegmentationFilter(Context context) {
        initialize(context);
    }

    public final void initialize(Context context) {
        DebugLog.logDebug(TAG, "init segment detector");

        this.context = context;
        this.initialized = true;

        // Restarts the last model only if one was started before and the tracker is now gone.
        // During the constructor's call modelPath is null, so nothing starts.
        if(!trackingEnabled && segmentationTracker == null && modelPath != null) {
            DebugLog.logDebug(TAG, "start tracker in init()");
            startTracker(modelPath, fromAssets, asyncEnabled);
        }
    }

    @Override
    public void onNewFrame(byte[] frameData) {

        if(!initialized) {
            return;
        }

        if(!trackingEnabled) {
            return;
        }

        // While the timer is active, the frame skips the listener check and the detection path.
        if(feedFrame(frameData)) {
            return;
        }

        // Called without a null check, so segmentationListener must be set before tracking is
        // enabled.
        trackerResult = segmentationListener.isSegmentationEnabled();
        if(!trackerResult) {
            return;
        }
        SegmentationResult segmentationData;
        synchronized (lock) {
            if (segmentationTracker != null) {
                // In async mode, results come back through onResult because the tracker's res
                // points at this filter.
                if(asyncEnabled) {
                    segmentationTracker.submitFrame(frameData);
                } else {
                    // Sync detection runs while the lock is held, so geometry updates and
                    // stopTracker wait for it to finish.
                    segmentationData = segmentationTracker.detect(frameData);
                    CaptureConfig cameraData = segmentationTracker.captureInfo;
                    onResult(segmentationData, cameraData);
                }
            }
        }
    }

    @Override
    public void onUpdateFrameInfo(int frameWidth, int frameHeight, @NonNull RenderRotation rotation, boolean mirrored) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.rotation = rotation;
        this.mirrored = mirrored;

        applyFrameInfo();
    }

    public final void applyFrameInfo() {
        synchronized (lock) {
            if (segmentationTracker != null) {
               segmentationTracker.setFrameInfo(rotation.getDegreeOrientation(), frameWidth, frameHeight, outputWidth, outputHeight, mirrored);
            }
        }
    }

    public final int startTracker(String modelPath, boolean isFromAssets, boolean isAsyncEnabled) {
   
        DebugLog.logInfo(TAG, "[start] model path:" + modelPath + ", isFromAssets: " + isFromAssets + ", isAsyncEnabled: " + isAsyncEnabled + ", isFlipEncoding: " + flipEncoding );

        synchronized (lock) {
            if(segmentationTracker != null) {
                // Releasing the old tracker also sends the listener a null result and clears
                // trackingEnabled.
                stopTracker();
            }

            if(segmentationTracker == null) {
                segmentationTracker = SegmentationTracker.create(this.context, modelPath, isFromAssets);
            }

            if(segmentationTracker != null) {
                asyncEnabled = isAsyncEnabled;
                segmentationTracker.isMirror = flipEncoding;
                segmentationTracker.res = this;

                // The model path and source are remembered only on success, so initialize can
                // restart the tracker later.
                this.modelPath = modelPath;
                this.fromAssets = isFromAssets;

                // Geometry is pushed before tracking is enabled, so the first frame already uses
                // it.
                applyFrameInfo();
                this.trackingEnabled = true;
                return 0;

            } else {
                DebugLog.logError(TAG, "[start] DLKitSegmentationTracker not created successfully");
                trackingEnabled = false;
                // Returns 0 on success or dlkitSegmentModelId when creation fails.
                return EffectModelIds.dlkitSegmentModelId;
            }
        }
    }

    public final void stopTracker() {
        DebugLog.logInfo(TAG, "[stop]");
        synchronized (lock){
            if(segmentationTracker != null) {
                segmentationTracker.res = null;
                segmentationTracker.release();
                segmentationTracker = null;
            }
        }

        if(segmentationListener != null) {
            // A null pair tells the listener that segmentation has cleared. It is sent even when
            // no tracker existed.
            segmentationListener.onSegmentation(null, null);
        }

        trackingEnabled = false;
    }

    @Override
    public final void onResult(SegmentationResult segmentationData, CaptureConfig cameraData) {

        if(segmentationData == null) {
            DebugLog.logWarning(TAG, "[onSegmentationDataUpdated] segmentationData is null");
            return;
        }

        long time = segmentationData.processTime;
        if(feedTimestamp(time)) {
            return;
        }

        if(this.segmentationListener != null) {
            this.segmentationListener.onSegmentation(segmentationData, cameraData);
        }
    }

    public final void setFlipEncoding(boolean encoding) {
        if(!initialized) {
            return;
        }
        // Kept for future trackers and also applied to the live one.
        this.flipEncoding = encoding;

        synchronized (lock) {
            if (segmentationTracker != null) {
               this.segmentationTracker.isMirror = flipEncoding;
            }
        }
    }

    /**
     * Returns true only while frameTimer exists and is active. In that case the frame is submitted
     * whatever the mode.
     */
    private boolean feedFrame(byte[] data) {
        if(frameTimer != null && frameTimer.isActive()) {
            synchronized (lock) {
                if(this.segmentationTracker != null) {
                    this.segmentationTracker.submitFrame(data);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Under the same condition, the result's processTime is recorded as a sample instead of being
     * delivered.
     */
    private boolean feedTimestamp(long time) {
        if(frameTimer != null && frameTimer.isActive()) {
            frameTimer.addSample(time);
            return true;
        }
        return false;
    }
}
