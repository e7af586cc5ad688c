/*
 * Control surface for the effect rendering pipeline; CameraServiceEventListener starts it on
 * preview start and stops it on preview stop.
 */
package com.linecorp.yuki.camera.effect.android;

public interface EffectController {
    void captureFrame();

    void onRenderRelease();

    boolean isReady();

    void setOutputSize(int width, int height, int rotation);

    void setPreviewSize(int width, int height);

    void start();

    void stop();
}
