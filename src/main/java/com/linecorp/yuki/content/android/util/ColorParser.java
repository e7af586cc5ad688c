/*
 * Converts a color string to an ARGB int with Android's Color.parseColor, and returns -1 when the
 * string is empty or parsing throws.
 */
package com.linecorp.yuki.content.android.util;

import android.graphics.Color;

public final class ColorParser {
    public static String BLACK_HEX = "#FF000000";
    public static String WHITE_HEX = "#FFFFFFFF";

    public static int parseColorSafely(String str) {
        return parseColor(str);
    }

    public static int parseColor(String str) {
        // A null string throws here, because this check runs before the try.
        if (str.isEmpty()) {
            return -1;
        }
        try {
            return Color.parseColor(str);
        }
        catch (Exception ex) {
            return -1;
        }
    }
}
