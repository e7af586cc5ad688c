/*
 * Holds one effect's settings for a text layer: its kind, a three-element direction, ambient and
 * specular amounts, and a blur radius and style. Every field starts at 1, or at BLUR and OUTER,
 * and the public no-argument constructor keeps those defaults. A shared NULL instance stands for
 * no effect and is recognised by identity through isNull.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

@Keep
public class EffectLayer {
    public static EffectLayer NULL = new EffectLayer();

    @Keep
    public EffectType type = EffectType.BLUR;

    @Keep
    public float[] direction = {1f, 1f, 1f};

    @Keep
    public float ambient = 1f;

    @Keep
    public float specular = 1f;

    @Keep
    public float blurRadius = 1f;

    @Keep
    public BlurType blurType = BlurType.OUTER;

    public EffectLayer() {

    }


    private EffectLayer (Builder builder) {
        this.type = builder.type;
        this.direction = builder.direction;
        this.ambient = builder.ambient;
        this.specular = builder.specular;
        this.blurRadius = builder.blurRadius;
        this.blurType = builder.blurType;
    }

    @Override
    public String toString() {
        return type.toString();
    }

    /**
     * Compares by reference, so a separately created layer with the same default values is not
     * null.
     */
    public boolean isNull() {
        return this == NULL;
    }


    public static final class Builder {

        @Keep
        EffectType type = EffectType.BLUR;

        @Keep
        float[] direction = {1f, 1f, 1f};

        @Keep
        float ambient = 1f;

        @Keep
        float specular = 1f;

        @Keep
        float blurRadius = 1f;

        @Keep
        BlurType blurType = BlurType.OUTER;

    }
}
