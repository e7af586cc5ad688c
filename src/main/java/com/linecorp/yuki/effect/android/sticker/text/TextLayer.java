/*
 * Holds one drawable layer of a text sticker, either text or an image as layerType says, with its
 * font, colors, stroke, style flags, optional image and font mask, placement (rect scale,
 * translation, rotation), image scale and anchor, and a list of EffectLayer entries. The public
 * constructor leaves every field at its declared default, while the Builder-based constructor
 * copies each Builder field by reference, so lists and points end up shared with the Builder. The
 * fields are public and kept by name, so they can be read and written directly or by reflection.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import android.graphics.PointF;
import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.util.DefaultColors;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TextLayer {
    @Keep
    public LayerType layerType = LayerType.TEXT;

    @Keep
    public String fontName = "";

    @Keep
    public float fontSize = 0f;

    /**
     * NULL places text exactly like CENTER, since both use factors (0.5, 0.5); only isNull tells
     * them apart.
     */
    @Keep
    public TextAlign textAlign = TextAlign.NULL;

    @Keep
    public String fontColor = DefaultColors.TEXT_COLOR;

    @Keep
    public String strokeColor = DefaultColors.TEXT_COLOR;

    @Keep
    public float strokeWidth = 0;

    @Keep
    public boolean bold;

    @Keep
    public boolean italic;

    @Keep
    public boolean underline;

    /**
     * Has no default, so image stays null until it is set; fontMask below is likewise null.
     */
    @Keep
    public String image;

    @Keep
    public FontMask fontMask;

    @Keep
    public PointF textRectScale = new PointF(1, 1);

    @Keep
    public PointF translation = new PointF(0, 0);

    @Keep
    public int rotation = 0;

    @Keep
    public float imageScale = 1f;

    @Keep
    public boolean skipEmoji;


    /**
     * Image 의 Anchor 타입 (default: CANVAS)
     */
    @Keep
    public ImageAnchorType imageAnchorType = ImageAnchorType.CANVAS;

    /**
     * Image 에서 어디를 anchor 로 삼을지를 결정하는 값 (default: CENTER)
     *
     * (0,0)~(1,1) 이며, x축 y축 각각 0~1 범위에서 중심을 정함.
     */
    @Keep
    public PointF imageAnchor = new PointF(0.5f, 0.5f);

    @Keep
    public List<EffectLayer> effects = new ArrayList<>();

    public TextLayer () {

    }


    private TextLayer(Builder builder) {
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

    /**
     * Together with isImage this covers both LayerType values, so exactly one of the two is true
     * whenever layerType is not null.
     */
    boolean isText() {
        return layerType == LayerType.TEXT;
    }

    boolean isImage() {
        return layerType == LayerType.IMAGE;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getFontName() { return fontName; }



    /**
     * Returns only the layer kind, such as "TEXT", not the layer's content.
     */
    @Override
    public String toString() {
        return layerType.toString();
    }


    public static final class Builder {
        @Keep
        LayerType layerType = LayerType.TEXT;

        @Keep
        String fontName = "";

        @Keep
        String fontColor = DefaultColors.TEXT_COLOR;

        @Keep
        int fontSize = 0;

        @Keep
        TextAlign textAlign = TextAlign.NULL;

        @Keep
        String strokeColor = DefaultColors.TEXT_COLOR;

        @Keep
        int strokeWidth = 0;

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

        @Keep
        PointF textRectScale = new PointF(1, 1);

        @Keep
        PointF translation = new PointF(0, 0);

        @Keep
        int rotation = 0;

        @Keep
        float imageScale = 1f;

        @Keep
        ImageAnchorType imageAnchorType = ImageAnchorType.CANVAS;

        @Keep
        PointF imageAnchor = new PointF(0.5f, 0.5f);

        @Keep
        List<EffectLayer> effects = new ArrayList<>();

        @Keep
        private boolean skipEmoji;

    }
}
