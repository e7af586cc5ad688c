package com.linecorp.andromeda.render.common;

import androidx.annotation.NonNull;

/**
 * RenderEngine 에서 사용하는 회전 값이다.
 */
public enum RenderRotation {
    /**
     * No rotation.
     */
    ORIENTATION_0(0, 0),
    /**
     * Rotate 90 degrees.
     */
    ORIENTATION_90(90, 1),
    /**
     * Rotate 180 degrees.
     */
    ORIENTATION_180(180, 2),
    /**
     * Rotate 270 degrees.
     */
    ORIENTATION_270(270, 3);
    /**
     * Indexed by the normalized value, so its order must match the normalized field of each
     * constant.
     */
    private static final RenderRotation[] normalizedArray = new RenderRotation[] {
        ORIENTATION_0,
        ORIENTATION_90,
        ORIENTATION_180,
        ORIENTATION_270
    };
    /**
     * 일반적인 degree 값 (0, 90, 180, 270)
     */
    public final int degree;
    /**
     * 계산 최적화를 위해 변형된 값 (0, 1, 2, 3)
     */
    public final int normalized;

    RenderRotation(int degree, int normalized) {
        this.degree = degree;
        this.normalized = normalized;
    }

    /**
     * degree 계산에 최적화된 값을 가져온다.
     *
     * @return degree 계산에 최적화된 값 (0, 1, 2, 3)
     */
    public final int getNormalizedOrientation() {
        return normalized;
    }

    public final int getDegreeOrientation() {
        return degree;
    }

    /**
     * 주어진 rotation 을 추가시켜 반환한다.
     *
     * @param o 추가시 값
     * @return 최종 값
     */
    @NonNull
    public final RenderRotation increase(@NonNull RenderRotation o) {
        // Adds quarter turns and wraps; 270 plus 180 gives normalized 5, which maps to 90.
        return fromNormalized(normalized + o.normalized);
    }

    /**
     * 주어진 rotation 을 제거시켜 반환한다.
     *
     * @param o 제거시 값
     * @return 최종 값
     */
    @NonNull
    public final RenderRotation decrease(@NonNull RenderRotation o) {
        // A negative difference also wraps: 90 minus 180 gives -1, and -1 & 3 is 3, so 270.
        return fromNormalized(normalized - o.normalized);
    }

    /**
     * 주어진 degree 값으로 {@link RenderRotation} 객체를 만든다.
     *
     * @param degree degree 값 (90 단위로 내림 처리됨)
     * @return 주어진 값으로 생성된 {@link RenderRotation} 객체
     */
    public static RenderRotation fromDegree(int degree) {
        if (degree < 0) {
            // Negative angles are turned into the matching positive angle, so -90 gives (360 - 90)
            // / 90 = 3, 270. An exact multiple such as -360 gives 4, which the mask wraps to 0.
            return fromNormalized((360 - ((-degree) % 360)) / 90);
        }
        // Integer division rounds down to a 90 degree step: 100 gives 1, and 450 gives 90 after
        // the modulo.
        return fromNormalized((degree % 360) / 90);
    }

    /**
     * 주어진 normalized degree 값으로 {@link RenderRotation} 객체를 만든다.
     *
     * @param normalizedOrientation (0, 1, 2, 3)
     * @return 주어진 값으로 생성된 {@link RenderRotation} 객체
     */
    @NonNull
    public static RenderRotation fromNormalized(int normalizedOrientation) {
        // Masking with 3 keeps any int, including negatives, inside the four entries, so this
        // never throws and never returns null.
        return normalizedArray[normalizedOrientation & 0x3];
    }
}
