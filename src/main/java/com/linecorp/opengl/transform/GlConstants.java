package com.linecorp.opengl.transform;

/**
 * Scale modes that Basic2DTransform.setScaleWithSrcRect2 takes (0 keeps the source rect's scale).
 */
public final class GlConstants {
    public static final int STRETCH = 1;
    public static final int FIXED_SHORTSIDE = 2;
    public static final int FIXED_LONGSIDE = 3;

    public static final int DEFAULT_SCALE_MODE = FIXED_SHORTSIDE;
}
