/*
 * Converts density-independent pixels to pixels using the display density reported by
 * YukiServiceFactory.
 */
package com.linecorp.yuki.effect.android.util;

import com.linecorp.yuki.effect.android.YukiServiceFactory;

public final class DensityUtils {
    private static float defaultSize = 25.0f;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds: density 2.75 and 10 dp give 27.5 + 0.5, so 28.
        return (int) ((YukiServiceFactory.getDisplayDensity() * dp) + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        return dp * YukiServiceFactory.getDisplayDensity();
    }
}
