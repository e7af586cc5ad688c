/*
 * One placement of a render item, given as a position, a scale and a rotation.
 */
package com.linecorp.yuki.content.android.sticker.text;

import android.graphics.PointF;

import androidx.annotation.Keep;

@Keep
public class TextLocation {
    @Keep
    public PointF position = new PointF(0, 0);
    @Keep
    public float scale = 1.0f;
    @Keep
    public float rotation = 0.0f;

    public TextLocation(final PointF position,
            final float scale,
            final float rotation) {
        // A null position becomes a fresh (0, 0) point; a non-null one is stored by reference, so
        // later changes to that PointF show through here.
        if (position != null) {
            this.position = position;
        } else {
            this.position = new PointF(0, 0);
        }
        this.scale = scale;
        this.rotation = rotation;
    }
}
