/*
 * Describes one effect in a TextLayer's effects list: its EffectType, a three-value direction
 * array, ambient and specular values, and a blur radius with a BlurType.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public class EffectLayer {
    /**
     * Shared sentinel that isNull compares by identity; the field is not final, so reassigning it
     * changes which instance isNull recognizes.
     */
    public static EffectLayer NULL = new EffectLayer();
    @Keep
    public EffectType type = EffectType.BLUR;
    @Keep
    public float[] direction = {1, 1, 1};
    @Keep
    public float ambient = 1.0f;
    @Keep
    public float specular = 1.0f;
    @Keep
    public float blurRadius = 1;
    @Keep
    public BlurType blurType = BlurType.OUTER;

    public EffectLayer() {
    }

    /**
     * Copies the builder's values by reference, so the direction array is the same object the
     * Builder holds.
     */
    private EffectLayer(final Builder builder) {
        this.type = builder.type;
        this.direction = builder.direction;
        this.ambient = builder.ambient;
        this.specular = builder.specular;
        this.blurRadius = builder.blurRadius;
        this.blurType = builder.blurType;
    }

    @Override
    public String toString() {
        return this.type.toString();
    }

    public boolean isNull() {
        return NULL == this;
    }

    public static final class Builder {
        @Keep
        EffectType type = EffectType.BLUR;
        @Keep
        float[] direction = {1, 1, 1};
        @Keep
        float ambient = 1.0f;
        @Keep
        float specular = 1.0f;
        @Keep
        float blurRadius = 1;
        @Keep
        BlurType blurType = BlurType.OUTER;
    }
}
