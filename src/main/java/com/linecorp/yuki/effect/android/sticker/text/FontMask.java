/*
 * Describes how text is masked: by a gradient, a single image or an image sequence, along with the
 * gradient, image string and sequence count those need. maskingType chooses which of the other
 * fields applies, and the three isX predicates test it. The setters are kept by name under the
 * Keep annotation, and setMaskingType turns a type name into the enum.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

import java.util.Locale;

@Keep
public class FontMask {
    @Keep
    public MaskingType maskingType = MaskingType.IMAGE;

    @Keep
    public GradientColor gradient = new GradientColor();

    @Keep
    public int sequenceCount = 0;

    @Keep
    public String image = "";

    public FontMask() {

    }

    private FontMask(Builder builder) {
        this.maskingType = builder.maskingType;
        this.gradient = builder.gradient;
        this.image = builder.image;
        this.sequenceCount = builder.sequenceCount;
    }

    public boolean isSequenceImageMasking() {
        return maskingType == MaskingType.SEQUENCE_IMAGE;
    }

    public boolean isImageMasking() {
        return maskingType == MaskingType.IMAGE;
    }

    public boolean isGradientMasking() {
        return maskingType == MaskingType.GRADIENT;
    }

    @Keep
    public void setImage(String image) {
        this.image = image;
    }

    @Keep
    public void setSequenceCount(int sequenceCount) {
        this.sequenceCount = sequenceCount;
    }

    @Keep
    public void setMaskingType(String type) {
        // A null name leaves the current type unchanged.
        if (type == null) return;

        // Lowercasing uses the root locale, so "IMAGE" matches "image" here.
        type = type.toLowerCase(Locale.ROOT);

        // Names other than these three are ignored and keep the current type, so "sequence-image"
        // changes nothing while "SEQUENCE_IMAGE" selects SEQUENCE_IMAGE.
        if (type.equals("gradient")) {
            this.maskingType = MaskingType.GRADIENT;
        } else if (type.equals("image")) {
            this.maskingType = MaskingType.IMAGE;
        } else if (type.equals("sequence_image")) {
            this.maskingType = MaskingType.SEQUENCE_IMAGE;
        }
    }

    @Keep
    public void setGradient(GradientColor gradient) {
        this.gradient = gradient;
    }


    public static final class Builder {
        @Keep
        MaskingType maskingType = MaskingType.IMAGE;

        @Keep
        GradientColor gradient = new GradientColor();

        @Keep
        String image = "";

        @Keep
        int sequenceCount = 0;
    }
}
