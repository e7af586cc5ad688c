package com.linecorp.yuki.content.android.util;

/**
 * Null-safe string helpers for text stickers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * At most maxLength characters of text (a surrogate pair counts as one and is never split); null
     * gives an empty string.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.codePointCount(0, text.length()) <= maxLength) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, Math.max(0, maxLength)));
    }
}
