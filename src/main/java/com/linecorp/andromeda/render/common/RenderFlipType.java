/*
 * Wraps the mesh flip codes from RenderConst as an enum, and each constant carries its int code.
 */
package com.linecorp.andromeda.render.common;

import static com.linecorp.andromeda.render.common.RenderConst.MESH_FLIP_NONE;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_FLIP_X;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_FLIP_XY;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_FLIP_XYBySource;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_FLIP_Y;
import static com.linecorp.andromeda.render.common.RenderConst.MESH_FLIP_YBySource;

public enum RenderFlipType {
    NONE(MESH_FLIP_NONE),
    X(MESH_FLIP_X),
    Y(MESH_FLIP_Y),
    YbySource(MESH_FLIP_YBySource),
    XY(MESH_FLIP_XY),
    XYbySource(MESH_FLIP_XYBySource);

    /**
     * Equals the RenderConst value, from 0 for NONE up to 5 for XYbySource. The declaration order
     * matches, so each constant's ordinal equals its id.
     */
    public final int id;

    RenderFlipType(int id) {
        this.id = id;
    }
}
