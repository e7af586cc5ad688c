/*
 * Places one copy of a sticker's text with a position, a scale and a rotation; the constructor
 * substitutes (0, 0) for a null position, so position starts out non-null.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import android.graphics.PointF;
import androidx.annotation.Keep;

@Keep
public class TextLocation {
    @Keep
    public PointF position = new PointF(0, 0);

    @Keep
    public float scale = 1f;

    @Keep
    public float rotation = 0f;

    public TextLocation(PointF pos, float scale, float rotate) {
        if (pos != null) {
            this.position = pos;
        } else {
            this.position = new PointF(0, 0);
        }
        this.scale = scale;
        this.rotation = rotate;
    }
}
