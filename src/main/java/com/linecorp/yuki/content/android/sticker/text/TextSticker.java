/*
 * Describes a whole text sticker: the text, its size, font and line limits, the TextLayer list to
 * draw, and the TextRenderItem placements. A sticker is built from JSON with Builder.fromJson
 * followed by build, which guarantees at least one render item, and toJson writes it back.
 * getEffectiveText chooses among the authored text, the debug text and the user-edited text.
 */
package com.linecorp.yuki.content.android.sticker.text;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.linecorp.yuki.content.android.util.ColorParser;
import com.linecorp.yuki.content.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TextSticker {
    /**
     * Static, so one value applies to every sticker; Gson leaves it out because it skips static
     * fields by default.
     */
    @Keep
    public static String debugText = null;

    /**
     * This is for debug only
     */
    @Keep
    public static String debugStaticBgColor = ColorParser.WHITE_HEX;
    /**
     * Built from a default Builder, so it already holds one default render item; its fields are
     * still public and mutable.
     */
    public static final TextSticker NULL = new TextSticker.Builder().build();
    @Keep
    public String name;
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
    public float fontSize = 50;
    @Keep
    public TextAlign textAlign = TextAlign.CENTER;
    @Keep
    public TextDirection textDirection = TextDirection.LEFT_TO_RIGHT;
    @Keep
    public float lineSpacing = 0;
    @Keep
    public boolean drawRect = false;
    @Keep
    public float width = 300;
    @Keep
    public float height = 300;
    @Keep
    public int maxLine = 100;
    @Keep
    public int maxLength = 100;
    @Keep
    public float textMinScaleForNewLine = 1;

    @Keep
    public boolean editable = true;
    @Keep
    public String userEditedText = "";

    @Keep
    public String userEditTextForGallery = "";

    @Keep
    public boolean isGallery = false;

    public int layerIdx = -1;
    public int itemIndex = -1;

    private String stickerPath = "";

    public TextSticker() {
    }

    private TextSticker(final Builder builder) {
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

    /**
     * Later checks override earlier ones: text is the base, a non-empty debugText replaces it, and
     * then a non-empty user edit replaces that, using userEditTextForGallery when isGallery is set
     * and userEditedText otherwise. For example, text "Hi", debugText "Dbg", isGallery false and
     * userEditedText "Yo" gives "Yo".
     */
    public String getEffectiveText() {
        String effectiveString = text;

        if (!StringUtils.isEmpty(debugText)) {
            effectiveString = debugText;
        }

        if (isGallery && !StringUtils.isEmpty(userEditTextForGallery)) {
            effectiveString = userEditTextForGallery;
        }

        if (!isGallery && !StringUtils.isEmpty(userEditedText)) {
            effectiveString = userEditedText;
        }

        return effectiveString;
    }

    public void setStickerPath(final String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static final class Builder {
        @Keep
        public String text = "";
        @Keep
        public boolean editable = true;
        @Keep
        public int maxLine = 100;
        @Keep
        public int maxLength = 100;
        @Keep
        public float textMinScaleForNewLine = 1;
        @Keep
        public float width = 300;
        @Keep
        public float height = 300;
        @Keep
        private String name;
        @Keep
        private List<TextLayer> layers = new ArrayList<>();
        @Keep
        private List<TextRenderItem> items = new ArrayList<>();
        @Keep
        private float fontSize = 50;

        /**
         * Parses into a Builder rather than a TextSticker, so keys missing from the JSON keep the
         * Builder's defaults, and keys for fields only TextSticker has, such as textAlign, are
         * ignored.
         */
        public static Builder fromJson(final String textStickerJson) {
            return new Gson().fromJson(textStickerJson, Builder.class);
        }

        /**
         * Adds one default render item when items is empty, then copies only the Builder's fields;
         * the other fields, such as textAlign and fontName, keep TextSticker's defaults. items
         * must not be null here.
         */
        public final TextSticker build() {
            if (this.items.isEmpty()) {
                TextRenderItem item =
                        new TextRenderItem.Builder()
                                .addDefaultLocation()
                                .build();
                addItem(item);
            }
            return new TextSticker(this);
        }

        private Builder addItem(TextRenderItem item) {
            this.items.add(item);
            return this;
        }
    }
}
