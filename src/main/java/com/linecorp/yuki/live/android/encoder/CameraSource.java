/*
 * Wraps the camera effect service so encoders receive their frame source as one object.
 */
package com.linecorp.yuki.live.android.encoder;

import androidx.annotation.NonNull;

import com.linecorp.yuki.camera.effect.android.YukiCameraEffectService;

/**
 * A single instance is built per initEncoder and shared by the video and audio encoders.
 */
public final class CameraSource {
    @NonNull
    YukiCameraEffectService cameraService;

    public CameraSource(@NonNull YukiCameraEffectService cameraService) {
        this.cameraService = cameraService;
    }
}
