/*
 * Wraps a GL texture name together with its target and size. One constructor generates a new
 * texture with nearest filtering and edge clamping and leaves it bound; the other only records an
 * existing name. allocate creates the storage and clears it to transparent black through a
 * temporary FrameBuffer. Only after that does resize reallocate storage.
 */
package com.linecorp.opengl;

import android.opengl.GLES20;

import com.linecorp.opengl.render2.GLUtils;

import java.nio.Buffer;

public final class GlTexture {
    public Integer id;
    public int target;
    public int width;
    public int height;

    /**
     * Set by allocate; resize and TextureFactory.wrapTexture check it.
     */
    boolean allocated;

    protected GlTexture(int target, int width, int height) {
        TextureParams params = createParams(target, width, height);
        final TextureParams cfg = new TextureParams();
        cfg.target = target;
        final int[] tex = new int[1];
        // glGetError returns and clears the oldest error flag, so an error left by earlier calls
        // is consumed before glGenTextures.
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            final String errstr = Integer.toHexString(error);
            new StringBuilder("genTextureAndBind, ").append("start glGetError = 0x").append(errstr);
        }
        GLES20.glGenTextures(1, tex, 0);
        GLUtils.checkGlError("genTexture");
        GLES20.glBindTexture(cfg.target, tex[0]);
        // The filter and wrap values come from the TextureParams defaults, not from the caller.
        GLES20.glTexParameteri(cfg.target, GLES20.GL_TEXTURE_MAG_FILTER, cfg.magFilter);
        GLES20.glTexParameteri(cfg.target, GLES20.GL_TEXTURE_MIN_FILTER, cfg.minFilter);
        GLES20.glTexParameteri(cfg.target, GLES20.GL_TEXTURE_WRAP_S, cfg.wrapS);
        GLES20.glTexParameteri(cfg.target, GLES20.GL_TEXTURE_WRAP_T, cfg.wrapT);
        params.textureId = tex[0];
        this.applyParams(params);
    }

    /**
     * Wraps an existing texture name as GL_TEXTURE_2D without any GL calls; allocated stays false.
     */
    protected GlTexture(int width, int height, int textureId, byte dummy) {
        final TextureParams config = createParams(GLES20.GL_TEXTURE_2D, width, height);
        config.textureId = textureId;
        this.applyParams(config);
    }

    private void applyParams(TextureParams params) {
        id = params.textureId;
        target = params.target;
        width = params.width;
        height = params.height;
    }

    private static TextureParams createParams(int target, int width, int height) {
        final TextureParams params = new TextureParams();
        params.target = target;
        params.width = width;
        params.height = height;
        return params;
    }

    public final void bind() {
        GLES20.glBindTexture(target, id);
    }

    /**
     * A null id marks the texture as deleted, so repeated calls do nothing.
     */
    public final void deleteTexture() {
        if (id == null) {
            return;
        }
        final int[] textures = { id };
        GLES20.glDeleteTextures(1, textures, 0);
        id = null;
    }

    /**
     * Example: resizing 256x256 to 512x256 stores the new size; storage is reallocated, and
     * cleared, only if allocate ran before.
     */
    protected final void resize(final int width, final int height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        if (allocated) {
            allocate();
        }
    }

    protected final void allocate() {
        this.bind();
        final int width = this.width;
        final int height = this.height;
        // Each dimension is clamped to the maximum texture size, so 5000 becomes 4096 when that is
        // the maximum, while the width and height fields keep the requested values.
        final int max = GLUtils.getMaxTextureSize();
        GLES20.glTexImage2D(this.target, 0, GLES20.GL_RGBA, (width > max) ? max : width, (height > max) ? max : height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (Buffer)null);
        allocated = true;

        final FrameBuffer frameBuffer = new FrameBuffer(this);
        frameBuffer.bind();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Only the framebuffer is deleted; the texture that was just cleared stays alive.
        frameBuffer.releaseFramebuffer();
    }
}
