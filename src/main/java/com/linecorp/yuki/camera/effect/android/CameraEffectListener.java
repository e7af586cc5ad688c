/*
 * Callback interface through which the camera effect service reports camera lifecycle, still
 * capture, recording, countdown and setting changes to its client. In the shown code,
 * CameraReadyNotifier calls onCameraReady on the main looper. CameraServiceEventListener calls the
 * open-failure, screen-ratio, facing and flash callbacks, and checks for a null listener before
 * each call.
 */
package com.linecorp.yuki.camera.effect.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.camera.effect.android.model.EffectItem;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.AspectRatio2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.CameraFacing2;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents.FlashMode;
import com.linecorp.yuki.content.android.common.Dimensions;

import java.nio.ByteBuffer;

public interface CameraEffectListener {
    /**
     * The shown callers pass a Throwable whose message is either "CameraErrorEvicted" (eviction,
     * reported with no retry) or "Unknown" (the reconnect retries ran out).
     */
    void onCameraOpenFailed(@NonNull Throwable e);

    void onCameraReady();

    void onCancelToDecordingVideo();

    void onCaptureStillFrame(@NonNull ByteBuffer imageData, @NonNull Dimensions imageSize);

    /**
     * CameraServiceEventListener reports FRONT for a front-facing CameraState and BACK for every
     * other facing.
     */
    void onChangedCameraFacing(@NonNull CameraFacing2 cameraFacing);

    void onChangedCameraRecordState();

    void onChangedFaceDistortion(float strength);

    /**
     * A null value is allowed, so implementations must handle it.
     */
    void onChangedFaceSticker(@Nullable StickerItem stickerId);

    /**
     * Flash strings "off", "on" and "torch" map to their modes, and any other non-null string
     * arrives as FLASH_AUTO.
     */
    void onChangedFlashSetting(@NonNull FlashMode flashMode);

    void onChangedScreenFilter(@NonNull EffectItem filterId, int intensity, boolean putOnCameraPreview, boolean putOnVideoRecording);

    void onChangedScreenRatio(@NonNull AspectRatio2 aspectRatio);

    void onCompleteToDecordingVideo(boolean isSaved);

    void onCompleteToTakePicture();

    void onCountdownRunning(int remainTime);

    void onFailToDecordingVideo(@NonNull Throwable e);

    void onFailToTakePicture(@NonNull Throwable e);
}
