/*
 * Gives access to the effect and sticker services and sets a mode given as a plain integer.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.content.android.YukiStickerService;
import com.linecorp.yuki.effect.android.YukiEffectService;

public interface ServiceProvider {
    YukiEffectService getEffectService();

    YukiStickerService getStickerService();

    void setMode(int mode);
}
