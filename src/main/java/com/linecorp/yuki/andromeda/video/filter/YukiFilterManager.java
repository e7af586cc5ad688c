/*
 * Keeps the registry of scenes and the trackers for face, optional SLAM, hand gesture and
 * segmentation, and forwards each tracker's results into the effect service. The constructor
 * builds the callbacks first, then reads the engine config to decide enablement and provider, and
 * which trackers to build. Each callback drops its data while effectService is null. setScene
 * keeps at most one scene current by deactivating the old one before activating the new one, and
 * addScene also makes the added scene current.
 */
package com.linecorp.yuki.andromeda.video.filter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.linecorp.yuki.andromeda.video.tracker.FaceFrameData;
import com.linecorp.yuki.andromeda.video.tracker.FaceTrackerFilter;
import com.linecorp.yuki.andromeda.video.tracker.HandGestureFilter;
import com.linecorp.yuki.andromeda.video.tracker.SegmentationFilter;
import com.linecorp.yuki.andromeda.video.tracker.SlamFilter;
import com.linecorp.yuki.camera.effect.android.capture.CaptureConfig;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.dlkit.segmentation.SegmentationResult;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.handgesture.HandGestureData;
import com.linecorp.yuki.sensetime.model.CameraConfig;
import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.model.SegmentationData;
import com.sensetime.slam.SLAMData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YukiFilterManager {
    @NonNull
    public static final String TAG = "f";
    /**
     * Registry checked by setScene; a non-null scene that is not in this set is ignored.
     */
    public final Set<FilterScene> scenes = new ArraySet<FilterScene>();
    public final Context context;
    public final YukiEffectService.ServiceType serviceType;
    public final Set<YukiFilter> filters = new HashSet<YukiFilter>();
    public CameraPreviewController renderer;
    public YukiEffectService effectService;
    public FilterManagerListener listener;
    public boolean enabled;
    /**
     * Handed to the segmentation tracker's setFlipEncoding during construction, while it is still
     * false.
     */
    public boolean ready = false;
    /**
     * Compared with fixed vendor strings to decide whether face tracking and segmentation run.
     */
    public String provider;
    /**
     * Stays null unless the engine config enables tracking.
     */
    public SlamFilter slamTracker;
    public final HandGestureFilter handGestureTracker;
    public final SegmentationFilter cameraTracker;
    public final FaceTrackerFilter faceTracker;
    /**
     * The single active scene, or null when none is current.
     */
    private FilterScene currentScene = null;
    /**
     * Handles face-tracker frames; nothing is forwarded while no service is set or face morphing
     * is in progress.
     */
    private FilterStateListener.ResultCallback<FaceFrameData> cameraResultCallback = new FilterStateListener.ResultCallback<FaceFrameData>() {
        @Override
        public final void onResult(@NonNull final FaceFrameData data) {
            if (YukiFilterManager.this.effectService != null) {
                if (!YukiFilterManager.this.effectService.isARFaceMorphingProcessing()) {
                    switch (data.kind) {
                        // FIRST frames carry only the camera configuration.
                        case FaceFrameData.Kind.FIRST: {
                            YukiFilterManager.this.effectService.setCameraConfigToKuru(data.cameraConfig);
                            break;
                        }
                        // SECOND frames carry the faces and optional segmentation; after
                        // forwarding, the tracker's flags are refreshed from the service's node
                        // checks on every such frame.
                        case FaceFrameData.Kind.SECOND:
                            final FaceData[] faces = data.faces;
                            final int faceCount = data.faceCount;
                            final CameraConfig cameraParams = data.cameraConfig;
                            final SegmentationData segmentationData = data.segmentation;
                            YukiFilterManager.this.effectService.setFaceDataToKuru(faces, faceCount);
                            // With no segmentation only face data is sent, and cameraParams is
                            // read only inside this branch.
                            if (segmentationData != null) {
                                YukiFilterManager.this.effectService.setSegmentationDataValue(segmentationData.getSegData(), segmentationData.getSegWidth(), segmentationData.getSegHeight(), segmentationData.getCropX(), segmentationData.getCropY(), segmentationData.getCropWidth(), segmentationData.getCropHeight(), cameraParams.cameraOrientation, cameraParams.isFrontCamera, cameraParams.isFlipEncoding);
                            }
                            YukiFilterManager.this.faceTracker.segmentationEnabled = YukiFilterManager.this.effectService.hasSegmentationNode();
                            YukiFilterManager.this.faceTracker.mirrored = YukiFilterManager.this.effectService.hasBlendShapeNode();
                            break;
                    }
                }
            }
        }
    };
    SlamCallbacks.SlamListener<SLAMData.SLAMResult> slamCallback;
    HandGestureCallbacks.HandGestureListener<HandGestureData> handGestureCallback;
    SegmentationCallbacks.SegmentationListener<SegmentationResult> segmentationCallback;

    public YukiFilterManager(final Context appContext, final YukiEffectService.ServiceType serviceType, final CameraPreviewController renderer, final EffectConfig.EngineConfig effectConfig) {
        // The callbacks are built before the trackers below are created and wired to them.
        this.slamCallback = new SlamCallbacks.SlamListener<SLAMData.SLAMResult>() {
            @Override
            public final void onSlamResult(@NonNull final SLAMData.SLAMResult data) {
                // The factor scales only x and y translation and z passes unchanged; for example
                // factor 1.5 with translation (2, 4, 3) sends 3, 6, 3.
                final float screenRatioFactor = SlamFilter.getSlam().getScreenRatioFactor();
                // Like the other callbacks, results are dropped while no effect service is set.
                if (YukiFilterManager.this.effectService == null) {
                    return;
                }
                // The quaternion is passed as elements 1, 2, 3 and then 0, so element 0 goes last.
                YukiFilterManager.this.effectService.setSlamTransform(SlamFilter.getSlam().isSlamRunning(), data.trackConfidence, SlamFilter.getSlam().getAspectRatio(),
                        SlamFilter.getSlam().getFieldOfView(), data.cameraPara.translation[0] * screenRatioFactor, data.cameraPara.translation[1] * screenRatioFactor,
                        data.cameraPara.translation[2], data.cameraPara.quaternion[1], data.cameraPara.quaternion[2], data.cameraPara.quaternion[3], data.cameraPara.quaternion[0]);
            }

            @Override
            public final void onSlamStatusChanged() {
                if (YukiFilterManager.this.effectService == null) {
                    return;
                }
                // SLAM is turned on when the service reports an AR 3D node. Otherwise, if it is
                // still on, it is turned off, its sensors are stopped and a zeroed transform is
                // sent that is marked not running with confidence -1.
                if (YukiFilterManager.this.effectService.hasAR3DNode()) {
                    if (!SlamFilter.getSlam().isEnabled()) {
                        SlamFilter.getSlam().setEnableSlam(true);
                    }
                } else if (SlamFilter.getSlam().isEnabled()) {
                    SlamFilter.getSlam().setEnableSlam(false);
                    SlamFilter.getSlam().stopSensors();
                    YukiFilterManager.this.effectService.setSlamTransform(false, -1, SlamFilter.getSlam().getAspectRatio(), SlamFilter.getSlam().getFieldOfView()
                            , 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                }
            }
        };
        this.handGestureCallback = new HandGestureCallbacks.HandGestureListener<HandGestureData>() {
            @Override
            public final boolean onInitResult(final boolean success) {
                // With no service, the init result is reported as false.
                if (YukiFilterManager.this.effectService != null) {
                    return YukiFilterManager.this.effectService.setHGRInitializeResult(success);
                }
                return false;
            }

            @Override
            public final void onGesturesDetected(final List<HandGestureData> code) {
                if (code == null || YukiFilterManager.this.effectService == null) {
                    return;
                }
                // The list is passed as an Object array together with its size.
                YukiFilterManager.this.effectService.setHandGestureDataToKuru(code.toArray(), code.size());
            }
        };
        this.segmentationCallback = new SegmentationCallbacks.SegmentationListener<SegmentationResult>() {
            @Override
            public final boolean isSegmentationEnabled() {
                // All four conditions must hold: enabled, a specific provider string, a non-null
                // service, and a segmentation node in the service.
                return YukiFilterManager.this.enabled && "DLKit".equals(YukiFilterManager.this.provider) && YukiFilterManager.this.effectService != null && YukiFilterManager.this.effectService.hasSegmentationNode();
            }

            @Override
            public final void onSegmentation(final SegmentationResult data, final CaptureConfig inputConfig) {
                if (data != null && YukiFilterManager.this.effectService != null) {
                    // The data is applied on the render thread, and the checks are repeated there
                    // because effectService can change between posting and running; the mask is
                    // passed as a fresh copy.
                    YukiFilterManager.this.renderer.renderEngine.runOnRenderThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (data != null && YukiFilterManager.this.effectService != null) {
                                YukiFilterManager.this.effectService.setSegmentationDataValue(Arrays.copyOf(data.mask, data.mask.length), data.width, data.height, data.offsetX, data.offsetY, data.scaledWidth, data.scaledHeight, inputConfig.offsetX, inputConfig.mirrored, inputConfig.flipped);
                            }
                        }
                    });
                }
            }
        };
        this.context = appContext;
        this.serviceType = serviceType;
        this.renderer = renderer;
        // Defaults for a null config are enabled true, an empty provider and debug false, so face
        // tracking starts disabled.
        this.enabled = ((effectConfig != null) ? effectConfig.enabled : true);
        this.provider = ((effectConfig != null) ? effectConfig.vendor : "");
        final boolean debug = effectConfig != null && effectConfig.debug;
        // Face tracking needs enabled and either the face vendor as provider or debug mode.
        final boolean faceTrackingEnabled = this.enabled && ("SenseTime".equals(this.provider) || debug);
        this.faceTracker = new FaceTrackerFilter(renderer, faceTrackingEnabled);
        this.faceTracker.faceListener = this.cameraResultCallback;
        // The face tracker is put into its stopped state as soon as it is created.
        this.faceTracker.onStop();
        if (effectConfig != null && effectConfig.trackingEnabled) {
            this.slamTracker = new SlamFilter(this.context, renderer);
            this.slamTracker.slamListener = this.slamCallback;
        }
        this.handGestureTracker = new HandGestureFilter(this.context);
        this.handGestureTracker.gestureListener = this.handGestureCallback;
        (this.cameraTracker = new SegmentationFilter(this.context)).setFlipEncoding(this.ready);
        this.cameraTracker.segmentationListener = this.segmentationCallback;
    }

    /**
     * The argument becomes the current scene. Passing the current scene does nothing; a non-null
     * unregistered scene is ignored; a registered one replaces the current scene; null deactivates
     * the current scene and clears it.
     */
    public final void setScene(FilterScene previousScene) {
        if (this.currentScene == previousScene) {
            return;
        }
        if (previousScene != null) {
            if (!this.scenes.contains(previousScene)) {
                return;
            }
            if (this.currentScene != null) {
                this.currentScene.deactivate();
                this.currentScene = null;
            }
            // Marked pending before activate, so if no service is attached yet, attachService
            // activates it later.
            previousScene.pendingActivation = true;
            previousScene.activate();
            this.currentScene = previousScene;
        } else {
            previousScene = this.currentScene;
            previousScene.deactivate();
            this.currentScene = null;
        }
    }

    /**
     * The added scene becomes current at once, replacing any earlier one; its listener is the face
     * tracker, so scene start and stop reach it.
     */
    public final void addScene(@NonNull final FilterScene previousScene) {
        this.scenes.add(previousScene);
        previousScene.listener = this.faceTracker;
        this.setScene(previousScene);
    }

    public final void removeScene(@NonNull final FilterScene previousScene) {
        // The listener is cleared only if the scene was registered, but a current scene is
        // deactivated either way.
        if (this.scenes.remove(previousScene)) {
            previousScene.listener = null;
        }
        if (this.currentScene == previousScene) {
            previousScene.deactivate();
            this.currentScene = null;
        }
    }

    /**
     * Ignored while the manager is disabled, so the provider chosen at construction stays.
     */
    public final void setProvider(final String provider) {
        if (this.enabled) {
            this.provider = provider;
        }
    }

    public interface FilterManagerListener {
        void onStart();

        void onStop();
    }
}
