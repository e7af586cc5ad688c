/*
 * Runs a camera preview with effects, stickers, filters, a countdown and still capture. The
 * constructor wires a preview controller, a filter manager built on that controller, and a sticker
 * service whose events land in StickerEvents; resume then connects the camera and restarts effects
 * and sound. When the preview starts, access$20800 copies facing, mirroring and orientation into
 * cameraState and cameraInfo. Still frames pass through CaptureHolder, which hands each frame to
 * the listener and, if takePicture set pictureRequested, writes it as a JPEG. release stops the
 * countdown and sound and closes the camera.
 */
package com.linecorp.yuki.camera.effect.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.linecorp.andromeda.render.view.RenderTextureView;
import com.linecorp.yuki.andromeda.video.filter.FilterScene;
import com.linecorp.yuki.andromeda.video.filter.YukiFilterManager;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.android.CameraPreferredConfig;
import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.CameraUtils;
import com.linecorp.yuki.camera.android.YukiCameraSingletonService;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectOptions;
import com.linecorp.yuki.camera.effect.android.preview.AbstractRenderTarget;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.content.android.YukiStickerService;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiStickerCategory;
import com.linecorp.yuki.content.android.sticker.YukiStickerInfo;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.decoder.AudioFilePlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview with effects that the broadcaster screens and the live service drive: it owns
 * the preview controller (camera and render engine), the filter manager with its trackers and the
 * effect engine they create, the capture and countdown state, and reports camera events to its
 * listener.
 */
public class CommonCameraEffectService extends CameraEffectService {
    /**
     * Log tag, not read by the code shown here.
     */
    public static final String TAG = "CommonCameraEffectService";

    /**
     * A capture request run against the service.
     */
    interface CaptureAction {
        void execute();
    }

    /**
     * Facing and mirroring of the running camera, as the mixer and the encoders need them.
     */
    public static final class CameraStatus {
        /**
         * Set by updateCameraState from the controller's facing.
         */
        public boolean frontFacing;
        /**
         * True only for a front camera whose controller has noMirror off; a back camera is never
         * mirrored.
         */
        public boolean mirrored;
    }

    /**
     * The sensor orientation of the running camera and the display rotation, in degrees.
     */
    public static final class CameraInfo {
        /**
         * Degrees from the camera state, or 0 while no camera state exists.
         */
        public int cameraOrientation;
        public int rotation;
        /**
         * Package-private so only this package writes it; callers read it through isFront.
         */
        boolean front;

        public boolean isFront() {
            return front;
        }
    }

    /**
     * Flags that the capture and countdown code set and clear; they are plain fields with no
     * locking.
     */
    public static final class CaptureStatus {
        public boolean recording;
        public boolean countdownActive;
        public boolean capturing;
    }

    /**
     * Counts a recording countdown down on the main thread; message 1 is one countdown step.
     */
    public static final class CountdownHandler extends Handler {
        /**
         * Seconds still to count; reset clears it to 0 whenever the countdown is cancelled or the
         * service released.
         */
        int remainingSeconds;

        CountdownHandler(Looper looper) {
            // Built on the main looper, so countdown messages run on the main thread.
            super(looper);
        }

        public void removeAll() {
            // A null token removes every pending callback and message, so no queued countdown step
            // fires after this.
            removeCallbacksAndMessages(null);
        }

        public static void reset(CountdownHandler handler) {
            handler.remainingSeconds = 0;
        }
    }

    /**
     * Reports the frame of a still capture to the listener.
     */
    final class CaptureHolder implements CameraPreviewController.CaptureListener {
        @Override
        public void onCaptureStart() {
            // Raised when the controller starts a capture and lowered again when the frame
            // arrives.
            captureState.capturing = true;
        }

        @Override
        public void onFrameCaptured(ByteBuffer data, int imageWidth, int imageHeight, int planeWidth, int planeHeight,
                                    CameraState camera, int sessionId) {
            captureState.capturing = false;
            if (listener != null) {
                // The listener sees the buffer before savePicture reads it; savePicture rewinds
                // it, so a listener that reads the buffer does not leave it short for the JPEG.
                listener.onCaptureStillFrame(data, new Dimensions(imageWidth, imageHeight));
            }
            if (pictureRequested) {
                // Cleared before saving so that only the one frame following a takePicture request
                // is written.
                pictureRequested = false;
                savePicture(data, imageWidth, imageHeight, planeWidth, planeHeight);
            }
        }
    }

    public final Activity activity;
    public final EffectOptions options;
    public final EffectConfig config;

    public RenderTextureView renderView;
    public CameraPreviewController cameraController;
    public YukiFilterManager filterManager;
    public EffectController effectController;
    public CameraEffectListener listener;
    public CameraEffectListener countdownListener;
    public AudioFilePlayer soundPlayer;
    public AbstractRenderTarget frameReceiver;

    /**
     * Final and created with the service, so it can be used before the camera opens.
     */
    public final CountdownHandler countdownHandler = new CountdownHandler(Looper.getMainLooper());
    public final CaptureStatus captureState = new CaptureStatus();
    /**
     * Starts at READY.
     */
    public CaptureIntents.RecordState recorderState = CaptureIntents.RecordState.READY;
    public final CameraStatus cameraState = new CameraStatus();
    public final CameraInfo cameraInfo = new CameraInfo();

    /**
     * Read when the preview starts: while true, effects stay paused even once frames flow.
     */
    public boolean paused;
    /**
     * The value isReady reports.
     */
    public boolean previewing;
    /**
     * Input to access$19300; an empty rect leaves screenRatio unchanged.
     */
    public Rect previewRect = new Rect();
    public boolean autoScreenRatio = true;
    /**
     * Replaced by the candidate nearest the preview rect's ratio when access$19300 runs.
     */
    public CaptureIntents.AspectRatio2 screenRatio = CaptureIntents.AspectRatio2.getDefault();
    public FaceTriggerListener faceTriggerListener;
    public StickerDownloadListener stickerDownloadListener;
    /**
     * The file a still capture is written to.
     */
    public String capturePath;
    /**
     * Set by takePicture and consumed by CaptureHolder on the next captured frame.
     */
    boolean pictureRequested;
    /**
     * Created on the first touch event handleScaleGesture receives, then reused.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * The sticker categories of the last sticker info, and the face stickers of the category last
     * selected (all stickers until one is selected).
     */
    public List<YukiStickerCategory> stickerCategories = new ArrayList<>();
    public List<StickerItem> faceStickerModels = new ArrayList<>();
    /**
     * Null until the sticker service reports sticker info; selectCategory answers an empty list
     * while it is null.
     */
    public YukiStickerInfo stickerInfo;

    public CommonCameraEffectService(Activity activity, EffectOptions options, EffectConfig config,
                                     ArrayList<FilterScene> filters) {
        this.activity = activity;
        this.options = options;
        this.config = config;

        // The application context is kept rather than the activity so the controller and engines
        // do not hold the screen.
        Context context = activity.getApplicationContext();
        CameraPreferredConfig preferredConfig = new CameraPreferredConfig();
        // options may be null; the camera then keeps the default fps and facing of
        // CameraPreferredConfig.
        if (options != null) {
            // Only a positive fps is passed on, so 0 or a negative value keeps the default rate.
            if (options.fps > 0) {
                preferredConfig.setFps(options.fps);
            }
            if (options.category != null) {
                preferredConfig.setFacing(options.category == CaptureIntents.CameraFacing2.FRONT
                        ? CameraFacing.FRONT : CameraFacing.BACK);
            }
        }
        // The controller has to be set up before the filter manager, which receives it.
        cameraController = new CameraPreviewController();
        cameraController.context = context;
        cameraController.cameraService = YukiCameraSingletonService.getInstance();
        cameraController.preferredConfig = preferredConfig;
        cameraController.renderConfig = config;
        // Camera service events come back through this listener, which holds this service.
        cameraController.serviceListener = new CameraServiceEventListener(this);

        // config must not be null: its service type, engine config, name and zone are read here.
        filterManager = new YukiFilterManager(context, config.serviceType, cameraController, config.engineConfig);
        stickerService = new YukiStickerService();
        stickerService.initialize(config.name, context);
        stickerService.setContentCMS(config.serviceConfig.zone);
        stickerService.setStickerServiceEventListener(new StickerEvents());
        // A null filter list adds no scenes.
        if (filters != null) {
            for (FilterScene scene : filters) {
                filterManager.addScene(scene);
            }
        }
    }

    @Override
    public YukiEffectService getEffectService() {
        // Null until the filter manager exists or when it has no effect service, so callers check
        // for null.
        return filterManager != null ? filterManager.effectService : null;
    }

    /**
     * Opens the camera (again) and lets the effects run.
     */
    public void resume() {
        paused = false;
        // Cleared before connecting so the controller counts as live again after an earlier
        // release.
        cameraController.released = false;
        // Each resume connects the camera through the singleton service, using a clone of the
        // preferred config.
        cameraController.cameraUser = YukiCameraSingletonService.getInstance().connectCamera(
                cameraController.context, cameraController.preferredConfig.clone(), cameraController,
                null, null, null);
        YukiEffectService effectService = getEffectService();
        if (effectService != null) {
            effectService.resume();
        }
        // Resumes sound only if a player exists.
        pauseAllSoundItems(false);
    }

    public void release() {
        // The countdown is stopped first so that no queued step reaches the listeners while the
        // camera shuts down.
        countdownHandler.removeAll();
        CountdownHandler.reset(countdownHandler);
        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer = null;
        }
        if (effectController != null) {
            // The effect controller releases its render resources before the camera closes.
            effectController.onRenderRelease();
        }
        cameraController.closeCamera();
        cameraController.release2();
        // Listeners are dropped last; callbacks already check them for null.
        listener = null;
        countdownListener = null;
    }

    public void setFps(int fps) {
        if (options != null) {
            // Kept in options too, so getCameraMaxFrameRate reports the new rate before the camera
            // runs.
            options.fps = fps;
        }
        cameraController.setFps(fps);
    }

    /**
     * The highest preview frame rate of the running camera, or the requested rate before it runs.
     */
    public int getCameraMaxFrameRate() {
        CameraState state = cameraController.cameraState;
        // For example, with no camera state and options.fps 30 the result is 30; with null options
        // it is 0.
        if (state != null) {
            return state.maxFps;
        }
        return options != null ? options.fps : 0;
    }

    public boolean isCameraOpened() {
        // All three must hold: a camera state, a camera service, and a service that reports the
        // camera open.
        return cameraController.cameraState != null && cameraController.cameraService != null
                && cameraController.cameraService.isCameraOpened();
    }

    public boolean isFrontCamera() {
        return cameraController.isFrontFacing();
    }

    public int getPreviewWidth() {
        return cameraController.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return cameraController.getPreviewHeight();
    }

    public CameraInfo getCameraInfo() {
        // Recomputed on each call, so the info follows facing changes and display rotation.
        updateCameraState();
        return cameraInfo;
    }

    /**
     * Whether the effect engine draws the cover image mirrored.
     */
    public void setCoverFlipped(boolean flipped) {
        YukiEffectService effectService = getEffectService();
        if (effectService != null) {
            effectService.setChannelFlipped(flipped);
        }
    }

    public void pauseAllSoundItems(boolean pause) {
        if (soundPlayer != null) {
            if (pause) {
                soundPlayer.pause();
            } else {
                soundPlayer.resume();
            }
        }
    }

    public void cancelCountdown() {
        countdownHandler.removeAll();
        CountdownHandler.reset(countdownHandler);
        // The countdown listener hears 0 remaining, which ends its display.
        captureState.countdownActive = false;
        if (countdownListener != null) {
            countdownListener.onCountdownRunning(0);
        }
    }

    public void notifyRecordingFinished() {
        captureState.recording = false;
        if (listener != null) {
            listener.onChangedCameraRecordState();
        }
    }

    /**
     * Captures the next preview frame; the frame goes to the listener's onCaptureStillFrame.
     */
    public void captureStillFrame(StillCaptureListener captureListener) {
        // A null listener is allowed; takePicture passes one.
        new StillCaptureAction(this, captureListener).execute();
    }

    private void updateCameraState() {
        CameraState state = cameraController.cameraState;
        cameraState.frontFacing = cameraController.isFrontFacing();
        // For example, front camera with noMirror false gives true; front with noMirror true gives
        // false; back gives false.
        cameraState.mirrored = cameraState.frontFacing && !cameraController.noMirror;
        cameraInfo.front = cameraState.frontFacing;
        cameraInfo.cameraOrientation = state != null ? state.cameraOrientation : 0;
        // The display rotation is read afresh from the context, so a turned device shows up on the
        // next call.
        cameraInfo.rotation = CameraUtils.getCurrentDisplayOrientationDegrees(cameraController.context);
    }

    /**
     * The preview started: the camera state is taken over, and the effects resume unless the
     * service is paused.
     */
    static void access$20800(CommonCameraEffectService service) {
        service.updateCameraState();
        YukiEffectService effectService = service.getEffectService();
        // A paused service keeps its effects stopped even though the preview has started.
        if (effectService != null && !service.paused) {
            effectService.resume();
        }
    }

    /**
     * Takes the screen ratio nearest to the preview rectangle's.
     */
    static void access$19300(CommonCameraEffectService service) {
        Rect rect = service.previewRect;
        // A rectangle with no height is skipped, which also keeps an empty 0 by 0 rectangle from
        // giving 0/0.
        if (rect == null || rect.height() == 0) {
            return;
        }
        // Short side over long side, so orientation does not matter: 1080 by 1920 and 1920 by 1080
        // both give 0.5625.
        float ratio = Math.min(rect.width(), rect.height()) / (float) Math.max(rect.width(), rect.height());
        CaptureIntents.AspectRatio2 nearest = service.screenRatio;
        float best = Float.MAX_VALUE;
        for (CaptureIntents.AspectRatio2 candidate : CaptureIntents.AspectRatio2.values()) {
            // Only candidates whose ratio lies in (0, 1] can match, because the measured ratio
            // lies in that range.
            if (candidate.ratio <= 0f || candidate.ratio > 1f) {
                continue;
            }
            float distance = Math.abs(candidate.ratio - ratio);
            // Strictly smaller only, so on a tie the earlier candidate in values() order wins;
            // with no eligible candidate screenRatio stays as it was.
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        service.screenRatio = nearest;
    }

    public void setCameraEffectListener(CameraEffectListener listener) {
        this.listener = listener;
    }

    /**
     * The listener goes to every filter scene, whose effects report face triggers to it.
     */
    public void setFaceTriggerListener(FaceTriggerListener listener) {
        this.faceTriggerListener = listener;
        // filterManager must exist; only the scenes it holds at this moment get the listener.
        for (FilterScene scene : filterManager.scenes) {
            scene.setEffectContext(listener);
        }
    }

    public void setStickerDownloadListener(StickerDownloadListener listener) {
        this.stickerDownloadListener = listener;
    }

    public void setCapturePath(String path) {
        this.capturePath = path;
    }

    /**
     * Whether the camera preview is running.
     */
    public boolean isReady() {
        return previewing;
    }

    /**
     * Starts the segmentation tracker with the model at the given asset path.
     */
    public void enableSegmentation(String modelPath, boolean asyncEnabled) {
        // The second argument is passed as true on every call.
        filterManager.cameraTracker.startTracker(modelPath, true, asyncEnabled);
    }

    public void disableSegmentation() {
        filterManager.cameraTracker.stopTracker();
    }

    /**
     * Takes the sticker info and download reports of the sticker service and hands them to the
     * sticker download listener.
     */
    final class StickerEvents implements YukiStickerService.StickerServiceEventListener {
        @Override
        public void onResponseStickerInfo(int code, YukiStickerInfo info) {
            // A null info reports the failure code and leaves the earlier sticker info and lists
            // in place.
            if (info == null) {
                if (stickerDownloadListener != null) {
                    stickerDownloadListener.onRequestStickerInfoFailed(code);
                }
                return;
            }
            stickerInfo = info;
            // A null category list becomes an empty one, so stickerCategories is never null here.
            stickerCategories = info.getCategories() != null ? info.getCategories() : new ArrayList<YukiStickerCategory>();
            // Until a category is selected, faceStickerModels holds all stickers of the info.
            faceStickerModels = toStickerItems(info.getStickers());
            if (stickerDownloadListener != null) {
                stickerDownloadListener.onDownloadedStickers();
            }
        }

        @Override
        public void onStickerDownloadEnded(int stickerId, int status, String path) {
            if (stickerDownloadListener != null) {
                stickerDownloadListener.onDownloadEnded(stickerId, status, path);
            }
        }

        @Override
        public void onStickerDownloadProgress(int stickerId, int progress, String key) {
            if (stickerDownloadListener != null) {
                stickerDownloadListener.onDownloadProgress(stickerId, progress, key);
            }
        }
    }

    static List<StickerItem> toStickerItems(List<YukiSticker> stickers) {
        List<StickerItem> items = new ArrayList<>();
        // A null list gives an empty list, so callers never receive null.
        if (stickers != null) {
            for (YukiSticker sticker : stickers) {
                items.add(new StickerItem(sticker, false, true));
            }
        }
        return items;
    }

    /**
     * Makes faceStickerModels the stickers of the given category.
     */
    public void selectCategory(YukiStickerCategory category) {
        // With no sticker info yet, faceStickerModels becomes empty.
        faceStickerModels = toStickerItems(stickerInfo != null ? stickerInfo.getStickers(category) : null);
    }

    /**
     * Puts the face sticker on the camera effects; null takes the sticker off.
     */
    public void setFaceSticker(StickerItem item) {
        YukiEffectService effectService = getEffectService();
        if (effectService != null) {
            // A null item clears the sticker on the effect engine.
            effectService.setSticker(item != null ? item.sticker : null);
        }
        if (faceTriggerListener != null) {
            // Passes true when the sticker is taken off and false when one is put on.
            faceTriggerListener.onStickerVisibilityChanged(item == null);
        }
        if (listener != null) {
            listener.onChangedFaceSticker(item);
        }
    }

    /**
     * Puts the sticker kept at the given asset path on the camera effects, under the given id.
     */
    public boolean applyAssetSticker(String assetPath, int stickerId) {
        YukiEffectService effectService = getEffectService();
        if (effectService == null) {
            // Returns false when no effect engine exists yet; otherwise the engine's own result.
            return false;
        }
        return effectService.setSticker(assetPath, stickerId, "", 0, 1.0f);
    }

    /**
     * Puts the filter at the given index of the configured filter list on the camera preview.
     */
    public void applyFilter(int index, boolean putOnCameraPreview) {
        // index must be within the configured list, or get throws IndexOutOfBoundsException.
        EffectItem item = config.stickerConfig.stickers.get(index);
        YukiEffectService effectService = getEffectService();
        if (effectService != null) {
            effectService.setFilter(item.entry);
        }
        if (listener != null) {
            // Scale is reported as a whole percentage cut toward zero: 0.5 gives 50, 0.257 gives
            // 25; an item with no entry reports 0.
            listener.onChangedScreenFilter(item, item.entry != null ? (int) (item.entry.scale * 100) : 0, putOnCameraPreview, false);
        }
    }

    /**
     * Whether the preview shows the camera picture mirrored.
     */
    public boolean isMirrored() {
        updateCameraState();
        return cameraState.mirrored;
    }

    public boolean isZoomSupported() {
        return cameraController.isZoomSupported();
    }

    /**
     * Pinching zooms the camera by the gesture's scale factor.
     */
    public void handleScaleGesture(MotionEvent event) {
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    CameraState state = cameraController.cameraState;
                    // With no camera state the zoom starts from 1.0.
                    float zoom = state != null ? state.zoomRatio : 1.0f;
                    // The new ratio is current zoom times gesture factor: 2.0 zoom pinched by 1.1
                    // asks for 2.2.
                    cameraController.setZoomRatio2(zoom * detector.getScaleFactor());
                    // Returning true makes the detector measure the next factor from this event,
                    // so successive factors multiply rather than repeat.
                    return true;
                }
            });
        }
        scaleDetector.onTouchEvent(event);
    }

    public void setCameraFacing(CaptureIntents.CameraFacing2 facing) {
        // Any value other than FRONT, including null, selects the back camera.
        cameraController.setFacing(facing == CaptureIntents.CameraFacing2.FRONT ? CameraFacing.FRONT : CameraFacing.BACK);
        if (listener != null) {
            // The listener hears the requested facing at once.
            listener.onChangedCameraFacing(facing);
        }
    }

    public void setFlashMode(CaptureIntents.FlashMode mode) {
        String flashMode;
        switch (mode) {
            case FLASH_ON:
                flashMode = "on";
                break;
            case FLASH_AUTO:
                flashMode = "auto";
                break;
            case FLASH_TORCH:
                flashMode = "torch";
                break;
            default:
                // Every other mode, FLASH_OFF included, maps to "off".
                flashMode = "off";
                break;
        }
        cameraController.setFlashMode2(flashMode);
        if (listener != null) {
            listener.onChangedFlashSetting(mode);
        }
    }

    /**
     * Captures the next preview frame into capturePath as a JPEG; the listener hears
     * onCompleteToTakePicture or onFailToTakePicture.
     */
    public void takePicture(EffectNotifier notifier) {
        // The flag makes CaptureHolder save the next captured frame to capturePath.
        pictureRequested = true;
        captureStillFrame(null);
    }

    /**
     * The captured frame holds RGBA rows of planeWidth pixels; the picture is its first
     * imageWidth by imageHeight pixels.
     */
    void savePicture(ByteBuffer data, int imageWidth, int imageHeight, int planeWidth, int planeHeight) {
        // Any IOException or RuntimeException, for example a missing capturePath or a buffer
        // smaller than the plane, reports onFailToTakePicture and skips the success call.
        try (OutputStream out = new FileOutputStream(capturePath)) {
            Bitmap plane = Bitmap.createBitmap(planeWidth, planeHeight, Bitmap.Config.ARGB_8888);
            // The buffer's position may have moved while the listener read it, so it is reset to
            // the start before copying.
            data.rewind();
            plane.copyPixelsFromBuffer(data);
            // Cropping the top-left imageWidth by imageHeight drops the row padding; an image
            // larger than the plane throws and is reported as a failure.
            Bitmap picture = Bitmap.createBitmap(plane, 0, 0, imageWidth, imageHeight);
            // JPEG at quality 95.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onFailToTakePicture(e);
            }
            return;
        }
        if (listener != null) {
            listener.onCompleteToTakePicture();
        }
    }
}
