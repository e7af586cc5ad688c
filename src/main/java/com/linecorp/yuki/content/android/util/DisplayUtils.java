/*
 * Converts density-independent pixels to pixels using the display density from
 * YukiContentNativeFactory.
 */
package com.linecorp.yuki.content.android.util;

import com.linecorp.yuki.content.android.YukiContentNativeFactory;

public final class DisplayUtils {
    private static float DEFAULT_RADIUS = 25.0f;

    public static int dpToPixels(final float n) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 is 26.25,
        // which becomes 26.
        return (int)(n * YukiContentNativeFactory.getDisplayDensity() + 0.5f);
    }

    public static float dpToPixelsFloat(final float n) {
        return n * YukiContentNativeFactory.getDisplayDensity();
    }
}
