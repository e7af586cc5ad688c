/*
 * The two layer kinds, image and text; each carries a one-bit visibleSet mask, bit 11 for IMAGE
 * and bit 10 for TEXT.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum LayerType {
    IMAGE(1l << 11),
    TEXT(1l << 10);

    public long visibleSet;

    LayerType(final long visibleSet) {
        this.visibleSet = visibleSet;
    }

    public final boolean isText() {
        return this == TEXT;
    }
}
