/*
 * Texture settings record; new instances default to nearest filtering and clamp-to-edge wrapping
 * on both axes, which GlTexture applies to each texture it generates.
 */
package com.linecorp.opengl;

import android.opengl.GLES20;

public final class TextureParams {
    public int target;
    public int textureId;
    public int width;
    public int height;
    public int minFilter;
    public int magFilter;
    public int wrapS;
    public int wrapT;

    public TextureParams() {
        minFilter = GLES20.GL_NEAREST;
        magFilter = GLES20.GL_NEAREST;
        wrapS = GLES20.GL_CLAMP_TO_EDGE;
        wrapT = GLES20.GL_CLAMP_TO_EDGE;
    }
}
