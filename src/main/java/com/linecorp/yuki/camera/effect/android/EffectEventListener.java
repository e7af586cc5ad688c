/*
 * Declares the callbacks a host gets about effect rendering. StickerEffectController's handler
 * calls the scene-draw, sound play, pause and vibrate, gallery face-image and service-attached
 * methods. shouldRefreshEffect returns whether an effect refresh should happen.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.camera.effect.android.capture.CaptureState;
import com.linecorp.yuki.content.android.sticker.StickerMetadata;

public interface EffectEventListener {
    void onSceneDraw(int width, int height);
    void onEffectParamChanged(int type, int itemIndex, int paramValue);
    void onStickerEvent(CaptureState.Mode state);
    void onSoundPlay(boolean isSoundOn, StickerMetadata metadata);
    void onSoundPause(boolean isSoundOn, StickerMetadata metadata);
    void onSoundVibrate(int millis);

    boolean shouldRefreshEffect();

    /**
     * A new {@link com.linecorp.yuki.effect.android.YukiEffectService} has been attached.
     */
    void onEffectServiceAttached();

    void onGalleryFaceImagesRequested();
}
