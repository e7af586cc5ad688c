/*
 * Marks a layer as image or text, each with a distinct single-bit visibleSet value.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum LayerType {
    IMAGE(0x0800),

    TEXT(0x0400);

    public long visibleSet;

    LayerType(long visibleSet) {
        this.visibleSet = visibleSet;
    }

    public final boolean isText() {
        return this == TEXT;
    }
}
