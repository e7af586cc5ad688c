/*
 * Wraps the three mesh scale codes from RenderConst as an enum, and each constant carries its int
 * code.
 */
package com.linecorp.andromeda.render.common;

import static com.linecorp.andromeda.render.common.RenderConst.MESH_SCALE_CENTER_CROP;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_SCALE_FIT_CENTER;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_SCALE_FIT_XY;

public enum RenderScaleType {
    FitXY(MESH_SCALE_FIT_XY),
    FitCenter(MESH_SCALE_FIT_CENTER),
    CenterCrop(MESH_SCALE_CENTER_CROP);

    /**
     * 0 for FitXY, 1 for FitCenter, 2 for CenterCrop, the same as the declaration order.
     */
    public final int id;

    RenderScaleType(int id) {
        this.id = id;
    }
}
