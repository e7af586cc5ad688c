/*
 * Drives the process-wide SenseTimeSlam instance from camera frames and passes results that meet
 * its checks to slamListener. The constructor and onUpdateFrameInfo push the context and aspect
 * ratio into that instance. The static helpers stop it and reset its position, and they act on the
 * same instance for every SlamFilter.
 */
package com.linecorp.yuki.andromeda.video.tracker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.yuki.andromeda.video.filter.SlamCallbacks;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.sensetime.SenseTimeSlam;
import com.sensetime.slam.SLAMData;

public final class SlamFilter implements SlamCallbacks<SLAMData.SLAMResult> {
    public SlamCallbacks.SlamListener<SLAMData.SLAMResult> slamListener;
    private RenderRotation rotation = RenderRotation.ORIENTATION_0;
    private int width = 0, height = 0;
    /**
     * Used whenever the controller has no camera state.
     */
    private float fieldOfView = 45;
    private float aspectRatio = 1;
    private boolean slamEnabled = false;
    Context context;
    private CameraPreviewController effectConfig;

    public SlamFilter(Context context, CameraPreviewController effectConfig) {
        this.context = context;
        // The instance is shared, so each new SlamFilter replaces the context and aspect ratio for
        // all of them.
        getSlam().setContext(context);
        this.effectConfig = effectConfig;
        updateAspectRatio();
    }

    /**
     * Disables SLAM and stops its sensors only when it is enabled. Otherwise the call does
     * nothing.
     */
    public static void stopSlam() {
        if(getSlam().isEnabled()) {
            getSlam().setEnableSlam(false);
            getSlam().stopSensors();
        }
    }

    public static SenseTimeSlam getSlam() {
        return SenseTimeSlam.INSTANCE;
    }

    @Override
    public void onNewFrame(byte[] frameData) {
        if(slamListener ==  null){
            return;
        }
        // The status notice goes out on every frame, before the enabled check, so the listener
        // hears it even while SLAM is off.
        slamListener.onSlamStatusChanged();

        if(!getSlam().isEnabled()) {
            return;
        }

        getSlam().onPreviewFrame(context, frameData, width, height, fieldOfView, rotation.getDegreeOrientation());
        SLAMData.SLAMResult slamResult = getSlam().doSLAM();
        if(slamResult == null) {
            return;
        }

        // Forwards a result only while SLAM is running, its confidence is non-negative and camera
        // parameters are present. Any other result is dropped.
        if (getSlam().isSlamRunning() && (slamResult.trackConfidence >= 0) && (slamResult.cameraPara != null)) {
            slamListener.onSlamResult(slamResult);
        }
    }

    @Override
    public void onUpdateFrameInfo(int width, int height, @NonNull RenderRotation rotation, boolean mirrored) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;

        if(effectConfig != null) {
            // Falls back to 45 when cameraState is null. The mirrored argument is not used.
            fieldOfView = effectConfig.cameraState != null? effectConfig.cameraState.fieldOfView : 45;
            aspectRatio = effectConfig.ratio.ratio;
        }

        updateAspectRatio();
    }

    private void updateAspectRatio(){
        getSlam().setAspectRatio(aspectRatio);
    }

    public static void resetPosition() {
        SenseTimeSlam.resetPosition();
    }
}
