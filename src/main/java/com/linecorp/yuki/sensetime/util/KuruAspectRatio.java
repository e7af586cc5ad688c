/*
 * Names the supported aspect ratios and picks the matching one for a width and height or a ratio.
 */
package com.linecorp.yuki.sensetime.util;

import androidx.annotation.Keep;

@Keep
public enum KuruAspectRatio {
    ANY,
    NINE_TO_SIXTEEN,
    THREE_TO_FOUR,
    ONE_TO_ONE,
    ;

    public final boolean isSpecificRatio() { return !isAny(); }

    public final boolean isAny() { return ANY == this; }

    public final boolean isOneToOne() { return ONE_TO_ONE == this; }

    @Keep
    public static KuruAspectRatio of(int width, int height) {
        return of((float) width / height);
    }

    /**
     * Portrait and landscape forms match the same value within 0.05, so 1280x720 gives 1.778, near
     * 16/9, and returns NINE_TO_SIXTEEN. No match, including NaN or infinity from a zero height,
     * falls back to NINE_TO_SIXTEEN, so ANY is never returned.
     */
    @Keep
    public static KuruAspectRatio of(float ratio) {
        float[] standardList = {9f / 16f, 16f / 9f, 3f / 4f, 4f / 3f, 1f};
        KuruAspectRatio[] ratioList = {NINE_TO_SIXTEEN, NINE_TO_SIXTEEN, THREE_TO_FOUR, THREE_TO_FOUR, ONE_TO_ONE};
        final float eps = 0.05f;
        for (int i = 0; i < standardList.length; i++) {
            if (Math.abs(ratio - standardList[i]) < eps) {
                return ratioList[i];
            }
        }
        // default set as NINE_TO_SIXTEEN
        return NINE_TO_SIXTEEN;
    }
}
