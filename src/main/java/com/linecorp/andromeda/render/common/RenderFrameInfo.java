package com.linecorp.andromeda.render.common;

import androidx.annotation.Keep;

/**
 * Description of the frame being rendered; the texture producer's native side fills the fields
 * (RenderEngine.getRenderFrameInfo).
 */
public class RenderFrameInfo {
    @Keep
    public int width;
    @Keep
    public int height;
    @Keep
    public int rotation;
    @Keep
    public boolean mirrored;
}
