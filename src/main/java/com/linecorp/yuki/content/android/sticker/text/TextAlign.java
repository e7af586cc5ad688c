/*
 * Nine anchor positions plus NULL, each storing x and y factors between 0 and 1 that both point
 * methods use to place a point within a box.
 */
package com.linecorp.yuki.content.android.sticker.text;

import android.graphics.PointF;

import androidx.annotation.Keep;

@Keep
public enum TextAlign {
    LEFT_TOP(0.0f, 0.0f),
    TOP(0.5f, 0.0f),
    RIGHT_TOP(1.0f, 0.0f),
    RIGHT(1.0f, 0.5f),
    RIGHT_BOTTOM(1.0f, 1.0f),
    BOTTOM(0.5f, 1.0f),
    LEFT_BOTTOM(0.0f, 1.0f),
    LEFT(0.0f, 0.5f),
    CENTER(0.5f, 0.5f),
    /**
     * Uses the same factors as CENTER, so it places points identically; only isNull tells the two
     * apart.
     */
    NULL(0.5f, 0.5f);
    float x;
    float y;

    TextAlign(final float x,
            final float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Interpolates between the edges: RIGHT_BOTTOM with left 10, right 30, top 0 and bottom 40
     * gives (30, 40).
     */
    public final PointF getPoint(final float left,
            final float right,
            final float top,
            final float bottom) {
        float inputWidth = right - left;
        float inputHeight = bottom - top;
        final float x = left + inputWidth * this.x;
        final float y = top + inputHeight * this.y;
        return new PointF(x, y);
    }

    /**
     * Applies the same mapping to a box given as a center and half extents: x = centerX -
     * halfWidth + 2 * halfWidth * factor, so RIGHT with centerX 100 and halfWidth 20 gives x =
     * 120.
     */
    public final PointF getOriPoint(final float centerX,
            final float halfWidth,
            final float centerY,
            final float halfHeight) {
        final float x = centerX + halfWidth * 2f * this.x - halfWidth;
        final float y = centerY + 2f * halfHeight * this.y - halfHeight;
        return new PointF(x, y);
    }

    public final boolean isNull() {
        return NULL == this;
    }
}
