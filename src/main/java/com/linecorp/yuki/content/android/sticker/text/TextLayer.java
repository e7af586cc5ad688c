/*
 * Holds one drawable layer of a text sticker, either text or an image, as chosen by layerType. Its
 * public fields carry the font, colors, stroke, placement, image scale and anchor, an EffectLayer
 * list and an optional FontMask. @Keep preserves their names through shrinking, so Gson, which
 * TextSticker uses, can read and write them by name. The Builder repeats the same defaults, and
 * the private constructor copies them one by one.
 */
package com.linecorp.yuki.content.android.sticker.text;

import android.graphics.PointF;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.util.ColorParser;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TextLayer {
    @Keep
    public LayerType layerType = LayerType.TEXT;
    @Keep
    public String fontName = "";
    @Keep
    public float fontSize = 0;
    /**
     * Defaults to NULL rather than CENTER, so TextAlign.isNull can tell an unset alignment apart
     * from an explicit CENTER.
     */
    @Keep
    public TextAlign textAlign = TextAlign.NULL;
    @Keep
    public String fontColor = ColorParser.BLACK_HEX;
    @Keep
    public String strokeColor = ColorParser.BLACK_HEX;
    @Keep
    public float strokeWidth = 0;
    @Keep
    public PointF textRectScale = new PointF(1, 1);
    @Keep
    public PointF translation = new PointF(0, 0);
    @Keep
    public int rotation = 0;
    @Keep
    public float imageScale = 1.0f;
    @Keep
    public ImageAnchorType imageAnchorType = ImageAnchorType.CANVAS;
    @Keep
    public PointF imageAnchor = new PointF(0.5f, 0.5f);
    /**
     * Starts as an empty mutable list, not null.
     */
    @Keep
    public List<EffectLayer> effects = new ArrayList<>();

    @Keep
    public boolean bold;

    @Keep
    public boolean italic;

    @Keep
    public boolean underline;

    /**
     * image and fontMask start as null, unlike the other reference fields, so code that reads them
     * must handle their absence.
     */
    @Keep
    public String image;

    @Keep
    public FontMask fontMask;

    @Keep
    public boolean skipEmoji;

    public TextLayer() {
    }

    /**
     * Copies references, so the effects list and the PointF objects are the same ones the Builder
     * holds; the Builder's int fontSize, strokeWidth and rotation widen to float or stay int here.
     */
    private TextLayer(final Builder builder) {
        this.layerType = builder.layerType;
        this.textRectScale = builder.textRectScale;
        this.translation = builder.translation;
        this.fontName = builder.fontName;
        this.fontColor = builder.fontColor;
        this.fontSize = builder.fontSize;
        this.textAlign = builder.textAlign;
        this.strokeColor = builder.strokeColor;
        this.strokeWidth = builder.strokeWidth;
        this.bold = builder.bold;
        this.italic = builder.italic;
        this.rotation = builder.rotation;
        this.underline = builder.underline;
        this.image = builder.image;
        this.fontMask = builder.fontMask;
        this.effects = builder.effects;
        this.imageScale = builder.imageScale;
        this.imageAnchorType = builder.imageAnchorType;
        this.imageAnchor = builder.imageAnchor;
        this.skipEmoji = builder.skipEmoji;
    }

    boolean isText() {
        return this.layerType == LayerType.TEXT;
    }

    boolean isImage() {
        return this.layerType == LayerType.IMAGE;
    }

    public TextAlign getTextAlign() {
        return this.textAlign;
    }

    public float getFontSize() {
        return this.fontSize;
    }

    public String getFontName() {
        return this.fontName;
    }

    @Override
    public String toString() {
        return this.layerType.toString();
    }

    public static final class Builder {
        @Keep
        LayerType layerType = LayerType.TEXT;
        @Keep
        PointF textRectScale = new PointF(1, 1);
        @Keep
        PointF translation = new PointF(0, 0);
        @Keep
        String fontName = "";
        @Keep
        String fontColor = ColorParser.BLACK_HEX;
        /**
         * Held as an int while the layer stores a float, so a fractional size cannot pass through
         * the Builder.
         */
        @Keep
        int fontSize = 0;
        @Keep
        TextAlign textAlign = TextAlign.NULL;
        @Keep
        String strokeColor = ColorParser.BLACK_HEX;
        @Keep
        int strokeWidth = 0;
        @Keep
        int rotation = 0;
        @Keep
        ImageAnchorType imageAnchorType = ImageAnchorType.CANVAS;
        @Keep
        PointF imageAnchor = new PointF(0.5f, 0.5f);
        @Keep
        float imageScale = 1.0f;
        @Keep
        List<EffectLayer> effects = new ArrayList<>();

        @Keep
        boolean bold;

        @Keep
        boolean italic;

        @Keep
        boolean underline;

        @Keep
        String image;

        @Keep
        FontMask fontMask;
        /**
         * Private, but the enclosing class's constructor can still read it because Builder is
         * nested in TextLayer.
         */
        @Keep
        private boolean skipEmoji;
    }
}
