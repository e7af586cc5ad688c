/*
 * Receives camera service events and mirrors them into the shared CommonCameraEffectService state:
 * the previewing flag, previewRect, the tracker frame info and the effect controller's running
 * state. It also reports the changes to the client listener. Preview start resets the retry
 * counter, starts effects and posts the ready notification. Failures are retried through
 * CameraReconnectTask up to a limit and are then reported once. Listener calls go through a
 * main-looper Handler only for the ready notice and the retries; the other callbacks run on
 * whatever thread delivers the event.
 */
package com.linecorp.yuki.camera.effect.android;

import android.os.Handler;
import android.os.Looper;

import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.yuki.andromeda.video.filter.YukiFilterManager;
import com.linecorp.yuki.andromeda.video.tracker.FaceTrackerFilter;
import com.linecorp.yuki.andromeda.video.tracker.HandGestureFilter;
import com.linecorp.yuki.andromeda.video.tracker.SegmentationFilter;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.YukiCameraService;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.CameraFacing2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.FlashMode;

import java.util.concurrent.atomic.AtomicInteger;

final class CameraServiceEventListener implements YukiCameraService.ServiceListener {
    final CommonCameraEffectService service;
    /**
     * Bound to the main looper, so posted CameraReadyNotifier and CameraReconnectTask instances
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts reconnect attempts. CameraReconnectTask increments it, while onStartPreview and the
     * give-up paths in onFail reset it to 0. It is atomic because it is read here and written by
     * the posted task.
     */
    AtomicInteger retryCount = new AtomicInteger(0);

    CameraServiceEventListener(CommonCameraEffectService service) {
        this.service = service;
    }

    @Override
    public final void onStart(CameraState cameraState) {
    }

    @Override
    public final void onStartPreview(CameraState cameraState) {
        this.service.previewing = true;
        if (this.service.getEffectService() != null) {
            CommonCameraEffectService.access$20800(this.service);
        }
        // A successful preview means the earlier reconnect attempts worked, so the next failure
        // starts over with a full set of retries.
        this.retryCount.set(0);
        if (this.service.cameraController != null) {
            // The preview rectangle is cached before effects start, so code that runs next sees
            // the current size.
            this.service.previewRect = this.service.cameraController.getPreviewRect();
        }
        if (this.service.effectController != null) {
            this.service.effectController.start();
        }
        // Readiness is posted rather than called directly, so the client always hears about it on
        // the main thread after this event handler returns.
        this.handler.post(new CameraReadyNotifier(this.service));
    }

    @Override
    public final void onStopPreview(CameraState cameraState) {
        this.service.previewing = false;
        if (this.service.effectController != null) {
            this.service.effectController.stop();
        }
    }

    @Override
    public final void onChangedConfig(CameraState cameraState) {
        if (this.service.cameraController != null) {
            this.service.previewRect = this.service.cameraController.getPreviewRect();
        }
        if (this.service.filterManager != null) {
            YukiFilterManager filterManager = this.service.filterManager;
            // All three trackers get the same width, height, rotation and mirror flag. Mirroring
            // follows the front-facing state, so their coordinates stay in line with the displayed
            // preview.
            boolean mirrored = this.service.cameraInfo.isFront();
            int rotation = this.service.cameraInfo.rotation;
            // cameraController is used here without a null check, so it must be set whenever
            // filterManager is.
            int width = this.service.cameraController.getPreviewRect().width();
            int height = this.service.cameraController.getPreviewRect().height();
            FaceTrackerFilter faceFilter = filterManager.faceTracker;
            faceFilter.onUpdateFrameInfo(width, height, RenderRotation.fromDegree(rotation), mirrored);
            HandGestureFilter gestureFilter = filterManager.handGestureTracker;
            gestureFilter.onUpdateFrameInfo(width, height, RenderRotation.fromDegree(rotation), mirrored);
            SegmentationFilter segmentationFilter = filterManager.cameraTracker;
            segmentationFilter.onUpdateFrameInfo(width, height, RenderRotation.fromDegree(rotation), mirrored);
        }
        // The ratio is recomputed only in auto mode. The listener then receives the service's
        // screenRatio field as it stands after access$19300 has run.
        if (this.service.autoScreenRatio) {
            CommonCameraEffectService.access$19300(this.service);
            if (this.service.listener != null) {
                this.service.listener.onChangedScreenRatio(this.service.screenRatio);
            }
        }
        if (this.service.listener != null) {
            this.service.listener.onChangedCameraFacing(cameraState.facing == CameraFacing.FRONT ? CameraFacing2.FRONT : CameraFacing2.BACK);
            if (cameraState.flashMode != null) {
                String str = cameraState.flashMode;
                // Each named mode returns at once after its callback. Any other string falls to
                // FLASH_AUTO. A null flashMode sends no flash callback at all.
                switch (str) {
                    case "off":
                        this.service.listener.onChangedFlashSetting(FlashMode.FLASH_OFF);
                        return;
                    case "on":
                        this.service.listener.onChangedFlashSetting(FlashMode.FLASH_ON);
                        return;
                    case "torch":
                        this.service.listener.onChangedFlashSetting(FlashMode.FLASH_TORCH);
                        return;
                    default:
                        this.service.listener.onChangedFlashSetting(FlashMode.FLASH_AUTO);
                        break;
                }
            }
        }
    }

    @Override
    public final void onStop(CameraState cameraState) {
        this.service.previewing = false;
    }

    @Override
    public final void onFail(Exception e) {
        DebugLog.logDebug(CommonCameraEffectService.TAG, "cameraServiceListener.onFail() : " + e);
        // An eviction error gives up at once, while any other error (including a null exception)
        // goes down the retry path.
        if (e == null || !"CameraErrorEvicted".equals(e.getMessage())) {
            // The error message "NotSupportedCameraByError" makes the retry force CAMERA1 before
            // reconnecting.
            boolean doOpenCamera1 = e != null && "NotSupportedCameraByError".equals(e.getMessage());
            // A retry is scheduled 1000 ms later while fewer than two have run. Trace: the counter
            // is 0, so a retry is posted and raises it to 1. A second failure posts another,
            // raising it to 2. A third failure resets it to 0 and reports "Unknown". The counter
            // only grows when the task runs, so failures that arrive within the delay can each
            // schedule a retry.
            if (this.retryCount.get() < 2) {
                this.handler.postDelayed(new CameraReconnectTask(this, doOpenCamera1), 1000);
            } else {
                this.retryCount.set(0);
                if (this.service.listener != null) {
                    this.service.listener.onCameraOpenFailed(new Throwable("Unknown"));
                }
            }
        } else {
            this.retryCount.set(0);
            if (this.service.listener != null) {
                this.service.listener.onCameraOpenFailed(new Throwable("CameraErrorEvicted"));
            }
        }
        // Every failure clears previewing, whether or not a retry was scheduled.
        this.service.previewing = false;
    }
}
