package com.linecorp.yuki.effect.android.util;

/**
 * Null-safe string helpers for text stickers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

}
