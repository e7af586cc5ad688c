package com.linecorp.yuki.live.android.render;

/**
 * How a texture is laid on the full-screen quad.
 */
public enum VertexData {
    /** Upright: texture (0, 0) at the quad's lower left. */
    NORMAL
}
