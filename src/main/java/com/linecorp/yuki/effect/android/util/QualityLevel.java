/*
 * Lists four render quality steps, each with a numeric level and a scale factor; levels 0 and 1
 * count as low.
 */
package com.linecorp.yuki.effect.android.util;

public enum QualityLevel {
    D_VERY_LOW(0, 1.0f),
    C_LOW(1, 1.0f),
    B_MID(2, 1.5f),
    A_HIGH(3, 2.0f);
    
    public final int level;
    public final float scale;

    private QualityLevel(int level, float scale) {
        this.level = level;
        this.scale = scale;
    }

    public final boolean isLow() {
        return this == C_LOW || this == D_VERY_LOW;
    }

    /**
     * Scans for a matching level and falls back to D_VERY_LOW: fromValue(2) gives B_MID,
     * fromValue(7) gives D_VERY_LOW.
     */
    public static QualityLevel fromValue(int value) {
        QualityLevel qualityLevel = D_VERY_LOW;
        QualityLevel[] values = values();
        for (QualityLevel candidate : values) {
            if (candidate.level == value) {
                return candidate;
            }
        }
        return qualityLevel;
    }
}
