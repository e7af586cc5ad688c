/*
 * Reports whether effects are enabled and which effect settings apply.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.camera.effect.android.model.EffectSettings;

public interface EffectStateProvider {
    boolean isEnabled();

    EffectSettings getQualityLevel();
}
