/*
 * Adapts the camera effect service to a screen: it implements the service's CameraEffectListener
 * and a FaceTriggerDispatcher's face trigger listener, and forwards a subset of those events to
 * the single EffectUiListener fixed at construction. Several service events share one UI callback,
 * for example open and picture failures both arrive as onCameraError. Events with no UI
 * counterpart have empty bodies and go nowhere.
 */
package com.linecorp.linecast.yuki;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.CameraType;
import com.linecorp.yuki.camera.effect.android.CameraEffectListener;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.AspectRatio2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.CameraFacing2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.FlashMode;
import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;
import com.linecorp.yuki.effect.android.common.FrameSize;

import java.nio.ByteBuffer;

/**
 * Takes the camera effect service's events (as its CameraEffectListener) and the face triggers of
 * a FaceTriggerDispatcher, and hands those a screen shows to its EffectUiListener.
 */
public final class EffectCallbacks implements CameraEffectListener, FaceTriggerDispatcher.OnFaceTriggerListener {

    /**
     * What a screen with a camera effect preview hears of it.
     */
    public interface EffectUiListener {
        /**
         * Receives the sticker from onChangedFaceSticker as given, so a null sticker reaches the
         * screen unchanged.
         */
        void onStickerSelected(@Nullable StickerItem stickerInfo);

        /**
         * The camera is ready.
         */
        void onRelease();

        void onEffectListItemUpdated(@NonNull EffectItem item);

        void onCameraTypeChanged(@NonNull CameraType cameraType);

        void onCameraStateChanged(@NonNull CameraState cameraState);

        void onAspectRatioChanged(@NonNull AspectRatio2 aspectRatio);

        /**
         * Called for both a failed camera open and a failed picture capture, with nothing but the
         * Throwable to show which event it came from.
         */
        void onCameraError(Throwable e);

        /**
         * Fed by onCaptureStillFrame, whose Dimensions width and height are copied into a new
         * FrameSize before the buffer is passed on.
         */
        void onFrameAvailable(ByteBuffer buffer, FrameSize frameSize);

        void onCameraStarted();

        void onCameraStopped();

        /**
         * Gets faceCount and triggerType exactly as the face trigger dispatcher reports them.
         */
        void onFaceTriggerChanged(int faceCount, YukiFaceTriggerType triggerType);
    }

    /**
     * Final and set once, so every forwarded event reaches this one listener for the object's
     * whole life.
     */
    private final EffectUiListener listener;

    public EffectCallbacks(@NonNull EffectUiListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCameraOpenFailed(@NonNull Throwable e) {
        listener.onCameraError(e);
    }

    @Override
    public void onCameraReady() {
        listener.onRelease();
    }

    /**
     * Decoding, facing, record state, distortion, flash, countdown and picture-complete events are
     * not forwarded to the screen.
     */
    @Override
    public void onCancelToDecordingVideo() {
    }

    @Override
    public void onCaptureStillFrame(@NonNull ByteBuffer imageData, @NonNull Dimensions imageSize) {
        listener.onFrameAvailable(imageData, new FrameSize(imageSize.width, imageSize.height));
    }

    @Override
    public void onChangedCameraFacing(@NonNull CameraFacing2 cameraFacing) {
    }

    @Override
    public void onChangedCameraRecordState() {
    }

    @Override
    public void onChangedFaceDistortion(float strength) {
    }

    @Override
    public void onChangedFaceSticker(@Nullable StickerItem stickerId) {
        listener.onStickerSelected(stickerId);
    }

    @Override
    public void onChangedFlashSetting(@NonNull FlashMode flashMode) {
    }

    @Override
    public void onChangedScreenFilter(@NonNull EffectItem filterId, int intensity, boolean putOnCameraPreview, boolean putOnVideoRecording) {
        // Only the filter item is forwarded; intensity and the preview and recording flags are
        // dropped here.
        listener.onEffectListItemUpdated(filterId);
    }

    @Override
    public void onChangedScreenRatio(@NonNull AspectRatio2 aspectRatio) {
        listener.onAspectRatioChanged(aspectRatio);
    }

    @Override
    public void onCompleteToDecordingVideo(boolean isSaved) {
    }

    @Override
    public void onCompleteToTakePicture() {
    }

    @Override
    public void onCountdownRunning(int remainTime) {
    }

    @Override
    public void onFailToDecordingVideo(@NonNull Throwable e) {
    }

    @Override
    public void onFailToTakePicture(@NonNull Throwable e) {
        listener.onCameraError(e);
    }

    @Override
    public void onAvailableFaceTrigger(int faceCount, YukiFaceTriggerType triggerType) {
        listener.onFaceTriggerChanged(faceCount, triggerType);
    }
}
