/*
 * Two effect kinds, each with a one-bit visibleSet mask: bit 15 for BLUR and bit 16 for EMBOSSING.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum EffectType {
    BLUR(1l << 15),
    EMBOSSING(1l << 16);

    public long visibleSet;

    EffectType(final long visibleSet) {
        this.visibleSet = visibleSet;
    }
}
