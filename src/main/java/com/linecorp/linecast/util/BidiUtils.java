package com.linecorp.linecast.util;

/** Bidi text wrapping; see {@link ViewLayoutUtils}. */
public final class BidiUtils {

    private BidiUtils() {
    }

    /** Wraps text of either direction so it does not disturb the surrounding text's direction. */
    public static String wrapBidiNeutral(String text) {
        return ViewLayoutUtils.wrapBidi(text);
    }
}
