/*
 * Groups a render item's locations and animations with selection indices, flags and an emit
 * interval; the Builder collects locations, and build hands its lists to a new item.
 */
package com.linecorp.yuki.content.android.sticker.text;

import android.graphics.PointF;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TextRenderItem {
    /**
     * locIndex and aniIndex start at -1, a value no list position can have.
     */
    @Keep
    public int locIndex = -1;
    @Keep
    public List<TextLocation> locations = new ArrayList<>();
    @Keep
    public boolean onlySelectedLocation = false;
    @Keep
    public int aniIndex = -1;
    @Keep
    public List<TextAnimation> animations = new ArrayList<>();
    @Keep
    public int emitInterval = 0;
    @Keep
    public boolean onlySelectedAnimation = false;

    public TextRenderItem() {
    }

    /**
     * Takes the Builder's lists by reference, so locations added through the Builder after build
     * also appear in this item; the indices and selection flags keep their defaults.
     */
    private TextRenderItem(final Builder builder) {
        this.locations = builder.locations;
        this.animations = builder.animations;
        this.emitInterval = builder.emitInterval;
    }

    public static final class Builder {
        @Keep
        private List<TextLocation> locations = new ArrayList<>();
        @Keep
        private List<TextAnimation> animations = new ArrayList<>();
        @Keep
        private int emitInterval = 0;

        /**
         * Appends a location at (0, 0) with scale 1 and rotation 0; each call adds another one.
         */
        public final Builder addDefaultLocation() {
            TextLocation l = new TextLocation(new PointF(0.0f, 0.0f), 1.0f, 0);
            this.locations.add(l);
            return this;
        }

        public final TextRenderItem build() {
            return new TextRenderItem(this);
        }
    }
}
