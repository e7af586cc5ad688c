package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.content.android.YukiStickerService;
import com.linecorp.yuki.effect.android.YukiEffectService;

/**
 * What the camera effect services have in common: the effect engine that draws on the camera
 * frames and the sticker content service, and the capture mode the engine renders for.
 */
public abstract class CameraEffectService implements ServiceProvider {
    protected YukiStickerService stickerService;
    protected int mode;

    @Override
    public abstract YukiEffectService getEffectService();

    @Override
    public YukiStickerService getStickerService() {
        return stickerService;
    }

    /**
     * The capture mode code (CaptureState.Mode) that the effect engine renders for.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
        YukiEffectService effectService = getEffectService();
        if (effectService != null) {
            effectService.setRenderConfigToKuru(mode);
        }
    }
}
