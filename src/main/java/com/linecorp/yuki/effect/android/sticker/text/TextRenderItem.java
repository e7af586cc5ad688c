/*
 * Groups the locations and animations a sticker's text can use, with selection indices that start
 * at -1, selection-only flags and an emit interval.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TextRenderItem {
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
     * Takes only locations, animations and emitInterval from the Builder, sharing its lists, and
     * leaves both indices at -1 and both flags false.
     */
    TextRenderItem(Builder builder) {
        this.locations = builder.locations;
        this.animations = builder.animations;
        this.emitInterval = builder.emitInterval;
    }

    public static final class Builder {
        @Keep
        List<TextLocation> locations = new ArrayList<>();

        @Keep
        private List<TextAnimation> animations = new ArrayList<>();

        @Keep
        private int emitInterval = 0;
    }
}
