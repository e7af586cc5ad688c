/*
 * Maps a width/height ratio onto the nearest supported aspect bucket, treating portrait and
 * landscape alike; ANY can be held by callers but is never returned by of.
 */
package com.linecorp.yuki.camera.effect.android.util;

import androidx.annotation.Keep;

@Keep
public enum KuruAspectRatio {
    ANY,
    NINE_TO_SIXTEEN,
    THREE_TO_FOUR,
    ONE_TO_ONE;

    public final boolean isSpecificRatio() {
        return !isAny();
    }

    public final boolean isAny() {
        return ANY == this;
    }

    public final boolean isOneToOne() {
        return ONE_TO_ONE == this;
    }

    @Keep
    public static KuruAspectRatio of(int width, int height) {
        float ratio = width / (float) height;
        return of(ratio);
    }

    @Keep
    public static KuruAspectRatio of(float ratio) {
        float[] targetRatios = {9.0f / 16.0f, 16.0f / 9.0f, 3.0f / 4.0f, 4.0f / 3.0f, 1.0f};
        KuruAspectRatio[] values = {
                NINE_TO_SIXTEEN,
                NINE_TO_SIXTEEN,
                THREE_TO_FOUR,
                THREE_TO_FOUR,
                ONE_TO_ONE
        };

        // A ratio must lie within 0.05 of a target: 1080x1920 gives 0.5625, exactly 9/16, so
        // NINE_TO_SIXTEEN; 720x720 gives 1.0, so ONE_TO_ONE.
        final float threshold = 0.05f;

        for (int i = 0; i < targetRatios.length; ++i) {
            if (Math.abs(ratio - targetRatios[i]) < threshold) {
                return values[i];
            }
        }

        // Anything unmatched falls back here, including NaN from 0x0 and infinity from a zero
        // height.
        return NINE_TO_SIXTEEN;
    }

}
