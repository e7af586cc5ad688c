/*
 * Maps each RenderRotation to its normalized value 0 to 3 as the id, and adds RSource with the
 * separate code 4 from RenderConst.
 */
package com.linecorp.andromeda.render.common;

import static com.linecorp.andromeda.render.common.RenderConst.MESH_ROTATION_SOURCE;

public enum RenderRotationType {
    R0(RenderRotation.ORIENTATION_0.normalized),
    R90(RenderRotation.ORIENTATION_90.normalized),
    R180(RenderRotation.ORIENTATION_180.normalized),
    R270(RenderRotation.ORIENTATION_270.normalized),
    RSource(MESH_ROTATION_SOURCE);

    /**
     * Ordinal equals id for every constant, from 0 for R0 to 4 for RSource.
     */
    public final int id;

    RenderRotationType(int id) {
        this.id = id;
    }
}
