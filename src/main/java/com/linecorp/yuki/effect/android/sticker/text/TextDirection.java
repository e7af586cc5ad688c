/*
 * Lists horizontal and vertical text flow; isVertical is true only for TOP_TO_BOTTOM.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public enum TextDirection {
    LEFT_TO_RIGHT,

    TOP_TO_BOTTOM;

    public final boolean isVertical() { return TOP_TO_BOTTOM == this; }
}
