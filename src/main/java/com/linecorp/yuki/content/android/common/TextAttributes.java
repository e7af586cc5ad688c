/*
 * Holds the styling for a text sticker: font location, colour, size, weight and slant, an optional
 * shadow and outline, and a FontMask, each with a plain getter and setter. Every field starts at
 * the default written beside it, and setters store values as given with no checks.
 */
package com.linecorp.yuki.content.android.common;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.sticker.text.FontMask;

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming the class, and the
 * per-method annotations do the same for each accessor.
 */
@Keep
public final class TextAttributes {
    // 폰트
    String rootPath = "";
    String fontPath = "";
    /**
     * Colours are kept as hexadecimal strings; nothing here parses or checks them, so any string
     * passed to a setter is stored unchanged.
     */
    String fontColor = "0xffffffff";
    String backgroundColor = "0x00000000";
    int fontSize = 40;
    boolean isBold = false;
    /**
     * italicAngle is a double, while the shadow and outline measures below are floats.
     */
    double italicAngle = 0;

    // 쉐도우
    boolean shadowActive = false;
    /**
     * Offset, blur and colour are stored whatever shadowActive holds; this class does not link
     * them to the flag.
     */
    float shadowOffsetX = 1;
    float shadowOffsetY = 1;
    float shadowBlurRadius = 1.5f;
    String shadowColor = "0xffffffff";

    // 외곽선
    boolean outlineActive = false;
    /**
     * The same holds for the outline weight and colour against outlineActive.
     */
    float outlineWeight = 1f;
    String outlineColor = "0xffffffff";

    /**
     * Null until setFontMask is called; there is no default mask.
     */
    FontMask fontMask;

    /**
     * All defaults come from the field initialisers, so the constructor body is empty.
     */
    public TextAttributes() {

    }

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
     * Writes the isBold field, whose name the getter below shares.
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

    /**
     * Stores the reference itself, so later changes to the mask object are seen through this
     * instance.
     */
    @Keep
    public final void setFontMask(FontMask fontMask) {
        this.fontMask = fontMask;
    }

    @Keep
    public final FontMask getFontMask() {
        return fontMask;
    }
}
