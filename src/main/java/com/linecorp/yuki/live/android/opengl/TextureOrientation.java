package com.linecorp.yuki.live.android.opengl;

/**
 * How a texture is laid on the full-screen quad.
 */
public enum TextureOrientation {
    /** Upright: texture (0, 0) at the quad's lower left. */
    DEFAULT
}
