package com.linecorp.yuki.effect.android.util;

/**
 * Default colours of text stickers: black text on a white background.
 */
public final class DefaultColors {
    public static final String TEXT_COLOR = ColorParser.BLACK_HEX;
    public static final String BACKGROUND_COLOR = ColorParser.WHITE_HEX;

    private DefaultColors() {
    }
}
