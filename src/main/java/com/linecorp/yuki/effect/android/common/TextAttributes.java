/*
 * Mutable set of text-rendering settings: font paths, colours, size, bold, italic angle, shadow
 * and outline parameters, and a FontMask, each with a plain getter and setter. Setters store
 * values exactly as given with no validation, so null or out-of-range values pass through
 * unchanged. The fields are package-private, so code in this package can read or write them
 * directly, bypassing the accessors. The class and every accessor carry @Keep, so code shrinking
 * neither removes nor renames them.
 */
package com.linecorp.yuki.effect.android.common;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.sticker.text.FontMask;

@Keep
public final class TextAttributes {
    /**
     * Both paths default to the empty string rather than null, so callers reading them before any
     * setter never get null unless null was set.
     */
    String rootPath = "";
    String fontPath = "";
    /**
     * Colours are kept as strings in the same hexadecimal text form as these defaults; this class
     * never parses or checks them.
     */
    String fontColor = "0xffffffff";
    String backgroundColor = "0x00000000";

    /**
     * The font size is a plain int; no unit or range is enforced here.
     */
    int fontSize = 40;
    boolean isBold = false;
    /**
     * Stored as a double, unlike the float shadow and outline values.
     */
    double italicAngle = 0.0;

    /**
     * Shadow and outline both start switched off. Their offsets, blur radius, weight and colours
     * keep these defaults until set, and keep any set values even while the effect is inactive.
     */
    boolean shadowActive = false;
    float shadowOffsetX = 1.0f;
    float shadowOffsetY = 1.0f;
    float shadowBlurRadius = 1.5f;
    String shadowColor = "0xffffffff";

    boolean outlineActive = false;
    float outlineWeight = 1.0f;
    String outlineColor = "0xffffffff";

    /**
     * Stays null until setFontMask is called, so getFontMask may return null.
     */
    FontMask fontMask;

    @Keep
    public final void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Keep
    public final String getRootPath() {
        return rootPath;
    }

    @Keep
    public final void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    @Keep
    public final String getFontPath() {
        return fontPath;
    }

    @Keep
    public final void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    @Keep
    public final String getFontColor() {
        return fontColor;
    }

    @Keep
    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Keep
    public final String getBackgroundColor() {
        return backgroundColor;
    }

    @Keep
    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Keep
    public final int getFontSize() {
        return fontSize;
    }

    /**
     * The setter and getter use the bold/isBold naming but both read and write the isBold field.
     */
    @Keep
    public final void setBold(boolean bold) {
        isBold = bold;
    }

    @Keep
    public final boolean isBold() {
        return isBold;
    }

    @Keep
    public final void setItalicAngle(double italicAngle) {
        this.italicAngle = italicAngle;
    }

    @Keep
    public final double getItalicAngle() {
        return italicAngle;
    }

    @Keep
    public final void setShadowActive(boolean shadowActive) {
        this.shadowActive = shadowActive;
    }

    @Keep
    public final boolean isShadowActive() {
        return shadowActive;
    }

    @Keep
    public final void setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    @Keep
    public final float getShadowOffsetX() {
        return shadowOffsetX;
    }

    @Keep
    public final void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    @Keep
    public final float getShadowOffsetY() {
        return shadowOffsetY;
    }

    @Keep
    public final void setShadowBlurRadius(float shadowBlurRadius) {
        this.shadowBlurRadius = shadowBlurRadius;
    }

    @Keep
    public final float getShadowBlurRadius() {
        return shadowBlurRadius;
    }

    @Keep
    public final void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    @Keep
    public final String getShadowColor() {
        return shadowColor;
    }

    @Keep
    public final void setOutlineActive(boolean outlineActive) {
        this.outlineActive = outlineActive;
    }

    @Keep
    public final boolean isOutlineActive() {
        return outlineActive;
    }

    @Keep
    public final void setOutlineWeight(float outlineWeight) {
        this.outlineWeight = outlineWeight;
    }

    @Keep
    public final float getOutlineWeight() {
        return outlineWeight;
    }

    @Keep
    public final void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    @Keep
    public final String getOutlineColor() {
        return outlineColor;
    }

    @Keep
    public final void setFontMask(FontMask fontMask) {
        this.fontMask = fontMask;
    }

    @Keep
    public final FontMask getFontMask() {
        return fontMask;
    }
}
