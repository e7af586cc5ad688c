/*
 * Gives each alignment fractional factors from 0 to 1 and maps them to points; NULL shares
 * CENTER's factors.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import android.graphics.PointF;
import androidx.annotation.Keep;

@Keep
public enum TextAlign {
    LEFT_TOP(0, 0),

    TOP(0.5f, 0),

    RIGHT_TOP(1, 0),

    RIGHT(1, 0.5f),

    RIGHT_BOTTOM(1, 1),

    BOTTOM(0.5f, 1),

    LEFT_BOTTOM(0, 1),

    LEFT(0, 0.5f),

    CENTER(0.5f, 0.5f),

    NULL(0.5f, 0.5f);

    float x, y;

    TextAlign(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Interpolates inside the box, so RIGHT_TOP with left 10, right 110, top 20 and bottom 220
     * gives (110, 20).
     */
    public final PointF getPoint(float left, float right, float top, float bottom) {
        return new PointF((right - left) * x + left, (bottom - top) * y + top);
    }

    /**
     * Computes left + right * (2x - 1), so each first argument acts as a center and each second as
     * a half-extent; CENTER returns (left, top).
     */
    public final PointF getOriPoint(float left, float right, float top, float bottom) {
        return new PointF(2 * right * x + left - right, 2 * bottom * y + top - bottom);
    }

    public final boolean isNull() {
        return this == NULL;
    }
}
