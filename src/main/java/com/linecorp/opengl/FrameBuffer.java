/*
 * Offscreen render target backed by a GL framebuffer object whose color attachment is a GlTexture,
 * so drawing after bind lands in that texture. clearListeners deletes both the framebuffer and the
 * texture. releaseFramebuffer deletes only the framebuffer and drops the reference, so the texture
 * stays usable; GlTexture.allocate relies on this.
 */
package com.linecorp.opengl;

import android.opengl.GLES20;
import android.opengl.GLException;

public final class FrameBuffer extends RenderTarget {
    public GlTexture texture;
    private Integer framebufferId;

    public FrameBuffer(final int width, final int height) {
        this(TextureFactory.createTexture(width, height));
    }

    /**
     * Leaves the new framebuffer bound. An incomplete attachment throws a GLException whose code
     * is the framebuffer status, not a glGetError value.
     */
    public FrameBuffer(final GlTexture texture) {
        super(texture.width, texture.height);
        this.texture = texture;
        final int[] array = new int[1];
        GLES20.glGenFramebuffers(1, array, 0);
        framebufferId = array[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, this.texture.target, this.texture.id, 0);
        final int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (glCheckFramebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new GLException(glCheckFramebufferStatus, "FrameBuffer could not be created. glError is frame buffer status code.");
        }
    }

    @Override
    public final void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // The viewport is set to this target's size on every bind, because GL keeps a single
        // viewport across framebuffer switches.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public final void setSize(final int n, final int n2) {
        // The texture is resized first; its storage is reallocated only if it had already been
        // allocated.
        TextureFactory.resizeTexture(texture, n, n2);
        super.setSize(n, n2);
    }

    @Override
    public final void clearListeners() {
        final int[] array = new int[1];
        if (framebufferId != null) {
            array[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, array, 0);
            framebufferId = null;
        }
        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }
        super.clearListeners();
    }

    public final void releaseFramebuffer() {
        final int[] array = new int[1];
        if (framebufferId != null) {
            array[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, array, 0);
            framebufferId = null;
        }
        texture = null;
    }
}
