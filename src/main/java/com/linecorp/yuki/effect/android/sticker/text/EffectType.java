/*
 * Names the two effect kinds, each paired with a distinct single-bit value in visibleSet.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum EffectType {
    BLUR(0x8000),

    EMBOSSING(0x10000);

    public long visibleSet;

    EffectType(long visibleSet) {
        this.visibleSet = visibleSet;
    }
}
