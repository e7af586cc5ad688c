/*
 * Describes a text sticker: the text with its font, size, alignment, direction, box size and
 * limits, the TextLayer list that draws it and the TextRenderItem list that places it.
 * Builder.fromJson reads a definition into a Builder with Gson, build makes the sticker and
 * guarantees at least one render item, and toJson writes the sticker back with Gson. Static debug
 * fields are shared by all stickers and are skipped by Gson.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import android.graphics.PointF;
import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.linecorp.yuki.effect.android.util.DefaultColors;
import com.linecorp.yuki.effect.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TextSticker {
    @Keep
    public static String debugText;

    @Keep
    public static String debugStaticBgColor = DefaultColors.BACKGROUND_COLOR;

    /**
     * Built from Builder defaults, so it already holds one render item at (0, 0).
     */
    public static final TextSticker NULL = new Builder().build();

    @Keep
    public boolean onlySelectedLayer;

    @Keep
    public List<TextLayer> layers = new ArrayList<>();

    @Keep
    public List<TextRenderItem> items = new ArrayList<>();

    @Keep
    public String text = "";

    @Keep
    public String fontName = "";

    @Keep
    public float fontSize = 50f;

    @Keep
    public TextAlign textAlign = TextAlign.CENTER;

    @Keep
    public TextDirection textDirection = TextDirection.LEFT_TO_RIGHT;

    @Keep
    public float lineSpacing = 0f;

    @Keep
    public boolean drawRect = false;

    @Keep
    public float width = 300f;

    @Keep
    public float height = 300f;

    @Keep
    public int maxLine = 100;

    @Keep
    public int maxLength = 100;

    @Keep
    public float textMinScaleForNewLine = 1f;

    @Keep
    public boolean editable = true;

    @Keep
    public String userEditedText = "";

    @Keep
    public String userEditTextForGallery = "";

    @Keep
    public boolean isGallery = false;

    /**
     * Not Keep-annotated but public and non-transient, so Gson still writes it, along with
     * itemIndex and the private stickerPath.
     */
    public int layerIdx = -1;

    public int itemIndex = -1;

    private String stickerPath = "";

    @Keep
    public String name;

    /**
     * Later checks override earlier ones, so a user edit beats debugText, which beats text; for
     * example, text "Hi", debugText "Dbg", not a gallery and userEditedText "" give "Dbg", while
     * userEditedText "Me" gives "Me". isGallery decides which of the two edit fields is consulted.
     */
    public String getEffectiveText() {
        String result = text;
        if (!StringUtils.isEmpty(debugText)) {
            result = debugText;
        }
        if (isGallery && !StringUtils.isEmpty(userEditTextForGallery)) {
            result = userEditTextForGallery;
        }
        if (!isGallery && !StringUtils.isEmpty(userEditedText)) {
            result = userEditedText;
        }
        return result;
    }

    public void setStickerPath(String path) {
        stickerPath = path;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public TextSticker() {

    }

    /**
     * Copies only the Builder's fields, so textAlign, fontName, textDirection and the rest keep
     * their declared defaults, and the layers and items lists are shared rather than copied.
     */
    private TextSticker(Builder builder) {
        this.name = builder.name;
        this.text = builder.text;
        this.editable = builder.editable;
        this.layers = builder.layers;
        this.height = builder.height;
        this.width = builder.width;
        this.maxLine = builder.maxLine;
        this.maxLength = builder.maxLength;
        this.fontSize = builder.fontSize;
        this.textMinScaleForNewLine = builder.textMinScaleForNewLine;
        this.items = builder.items;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }


    public static final class Builder {
        @Keep
        private String name;

        @Keep
        public String text = "";

        @Keep
        public boolean editable = true;

        @Keep
        public int maxLine = 100;

        @Keep
        public int maxLength = 100;

        @Keep
        public float textMinScaleForNewLine = 1f;

        @Keep
        public float width = 300f;

        @Keep
        public float height = 300f;

        @Keep
        private List<TextLayer> layers = new ArrayList<>();

        @Keep
        private List<TextRenderItem> items = new ArrayList<>();

        @Keep
        private float fontSize = 50f;

        public static Builder fromJson(final String json) {
            // Gson ignores JSON properties the Builder doesn't declare, and any property the JSON
            // leaves out keeps the Builder's default.
            return new Gson().fromJson(json, Builder.class);
        }

        /**
         * items 가 비어 있으면 기본 위치 하나를 가진 render item 을 추가한다.
         */
        public final TextSticker build() {
            // Adds to this Builder's own list, which the sticker then shares, so a second build on
            // the same Builder finds the list non-empty and adds nothing.
            if (items.isEmpty()) {
                TextRenderItem.Builder itemBuilder = new TextRenderItem.Builder();
                TextLocation location = new TextLocation(new PointF(0, 0), 1f, 0f);
                itemBuilder.locations.add(location);
                TextRenderItem item = new TextRenderItem(itemBuilder);
                items.add(item);
            }
            return new TextSticker(this);
        }
    }
}
