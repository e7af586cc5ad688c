package com.linecorp.yuki.live.android.gl;

/**
 * How a texture is laid on the full-screen quad.
 */
public enum TextureMode {
    /** Upright: texture (0, 0) at the quad's lower left. */
    DEFAULT
}
