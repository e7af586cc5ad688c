/*
 * Immutable description of one texture: id, size, rotation and mirror flag.
 */
package com.linecorp.andromeda.render.common;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class RenderTextureInfo {
    @Keep
    public final int texId;
    @Keep
    public final int width;
    @Keep
    public final int height;
    @Keep
    private final int rotationInt;
    @NonNull
    public final RenderRotation rotation;
    @Keep
    public final boolean mirrored;

    public RenderTextureInfo(
        int texId, int width, int height, @NonNull RenderRotation rotation, boolean mirrored
    ) {
        this.texId = texId;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.mirrored = mirrored;
        // Reads rotation right away, so a null rotation fails here.
        this.rotationInt = rotation.normalized;
    }
}
