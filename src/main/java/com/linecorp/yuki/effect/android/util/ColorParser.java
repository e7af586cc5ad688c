/*
 * Turns color strings into packed ARGB ints through the platform Color parser, returning -1 for
 * empty or unparsable input instead of throwing.
 */
package com.linecorp.yuki.effect.android.util;

import android.graphics.Color;

public final class ColorParser {
    public static String BLACK_HEX = "#FF000000";
    public static String WHITE_HEX = "#FFFFFFFF";

    public static int parseColor(String str) {
        return tryParseColor(str);
    }

    public static int tryParseColor(String str) {
        if (str.isEmpty()) {
            return -1;
        }
        try {
            return Color.parseColor(str);
        } catch (Exception e) {
            // -1 is also the int that WHITE_HEX parses to, so a caller cannot tell a failed parse
            // from white; a null str throws at isEmpty rather than returning -1.
            return -1;
        }
    }
}
