/*
 * Integer codes for the native render engine: input type, pixel format, mesh scale, flip and
 * rotation, plus the native library name. The enums in this package carry these codes as their
 * ids.
 */
package com.linecorp.andromeda.render.common;

public class RenderConst {

    public static final int INPUT_TYPE_RAW_DATA = 1;
    /**
     * Built by adding one, so this is 2. The pixel formats follow the same pattern, giving RGBA 1,
     * NV21 2 and I420 3.
     */
    public static final int INPUT_TYPE_TEXTURE = INPUT_TYPE_RAW_DATA + 1;

    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_NV21 = PIXEL_FORMAT_RGBA + 1;
    public static final int PIXEL_FORMAT_I420 = PIXEL_FORMAT_NV21 + 1;

    public static final int MESH_SCALE_FIT_XY = 0;
    public static final int MESH_SCALE_FIT_CENTER = 1;
    public static final int MESH_SCALE_CENTER_CROP = 2;

    public static final int MESH_FLIP_NONE = 0;
    public static final int MESH_FLIP_X = 1;
    public static final int MESH_FLIP_Y = 2;
    public static final int MESH_FLIP_YBySource = 3;
    public static final int MESH_FLIP_XY = 4;
    public static final int MESH_FLIP_XYBySource = 5;

    /**
     * The four normalized rotations use 0 to 3, so 4 is the next free code; RenderRotationType
     * uses it for RSource.
     */
    public static final int MESH_ROTATION_SOURCE = 4;

    public static final String LIB_NAME = "andromeda-renderengine";
}
