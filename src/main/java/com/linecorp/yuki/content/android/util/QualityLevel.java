/*
 * Maps the integer quality levels 0 to 3 to constants that carry a scale factor; fromLevel finds a
 * constant by its level, and isLowQuality covers the two lowest.
 */
package com.linecorp.yuki.content.android.util;

public enum QualityLevel {
    D_VERY_LOW(0, 1.0f),
    C_LOW(1, 1.0f),
    B_MID(2, 1.5f),
    A_HIGH(3, 2.0f);

    public final int level;
    public final float scale;

    QualityLevel(final int level, final float scale) {
        this.level = level;
        this.scale = scale;
    }

    public final boolean isLowQuality() {
        return this == QualityLevel.C_LOW || this == QualityLevel.D_VERY_LOW;
    }

    public static QualityLevel fromLevel(final int n) {
        // Any level outside 0 to 3 falls back to D_VERY_LOW.
        QualityLevel qualityLevel = QualityLevel.D_VERY_LOW;
        for (final QualityLevel qualityLevel2 : values()) {
            if (qualityLevel2.level == n) {
                qualityLevel = qualityLevel2;
                break;
            }
        }
        return qualityLevel;
    }
}
