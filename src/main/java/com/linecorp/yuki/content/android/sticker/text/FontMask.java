/*
 * Holds a TextLayer's mask settings: a MaskingType plus a GradientColor, an image string and a
 * sequenceCount. The three is*Masking checks report which mode is set. The @Keep setters let the
 * object be filled by name, and setMaskingType turns a string into the enum; when no valid string
 * is given, the type stays IMAGE.
 */
package com.linecorp.yuki.content.android.sticker.text;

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

    private FontMask(final Builder builder) {
        this.maskingType = builder.maskingType;
        this.gradient = builder.gradient;
        this.image = builder.image;
        this.sequenceCount = builder.sequenceCount;
    }

    public boolean isSequenceImageMasking() {
        return this.maskingType == MaskingType.SEQUENCE_IMAGE;
    }

    public boolean isImageMasking() {
        return this.maskingType == MaskingType.IMAGE;
    }

    public boolean isGradientMasking() {
        return this.maskingType == MaskingType.GRADIENT;
    }

    @Keep
    public void setImage(final String image) {
        this.image = image;
    }

    @Keep
    public void setSequenceCount(final int sequenceCount) {
        this.sequenceCount = sequenceCount;
    }

    /**
     * Matching is case-insensitive and uses Locale.ROOT, so the result does not depend on the
     * device locale (for example, the Turkish dotted i). "Sequence_Image" becomes SEQUENCE_IMAGE,
     * while null or an unrecognized string such as "sequence-image" leaves the current type
     * unchanged.
     */
    @Keep
    public void setMaskingType(final String value) {
        if (value != null) {
            String typeString = value.toLowerCase(Locale.ROOT);
            if (typeString.equals("gradient")) {
                this.maskingType = MaskingType.GRADIENT;
            } else if (typeString.equals("image")) {
                this.maskingType = MaskingType.IMAGE;
            } else if (typeString.equals("sequence_image")) {
                this.maskingType = MaskingType.SEQUENCE_IMAGE;
            }
        }
    }

    @Keep
    public void setGradient(final GradientColor gradient) {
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
