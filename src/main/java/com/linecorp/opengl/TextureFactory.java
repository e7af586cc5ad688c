/*
 * Static helpers that build or change GlTexture objects; the ones that make GL calls need a
 * current GL context on the calling thread.
 */
package com.linecorp.opengl;

import android.opengl.GLES20;

import com.linecorp.opengl.render2.GLUtils;

public final class TextureFactory {
    /**
     * The argument order differs from the constructor: n is the existing texture name, and n2 and
     * n3 are the width and height.
     */
    public static GlTexture createWithTarget(final int n, final int n2, final int n3) {
        return new GlTexture(n2, n3, n, (byte)0);
    }

    public static GlTexture createTexture(final int n, final int n2) {
        final GlTexture glTexture = new GlTexture(GLES20.GL_TEXTURE_2D, n, n2);
        glTexture.allocate();
        GLUtils.checkGlError("createTexture with width height");
        return glTexture;
    }

    /**
     * Creates only the texture name and parameters; no storage is allocated.
     */
    public static GlTexture createMutableTexture(final int n, final int n2) {
        final GlTexture glTexture = new GlTexture(36197, n, n2);
        GLUtils.checkGlError("createMutableTexture with width height");
        return glTexture;
    }

    public static void resizeTexture(final GlTexture glTexture, final int n, final int n2) {
        glTexture.resize(n, n2);
    }

    /**
     * Deletes the current texture only when its storage was allocated, then points the object at
     * texture n as GL_TEXTURE_2D. Width, height and allocated are left unchanged.
     */
    public static void wrapTexture(final GlTexture glTexture, final int n) {
        if (glTexture.allocated) {
            glTexture.deleteTexture();
        }
        glTexture.target = GLES20.GL_TEXTURE_2D;
        glTexture.id = n;
    }
}
