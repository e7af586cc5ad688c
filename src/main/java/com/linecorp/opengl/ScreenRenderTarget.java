/*
 * Render target for the default window framebuffer, name 0, with the size given by the caller.
 */
package com.linecorp.opengl;

import android.opengl.GLES20;

public final class ScreenRenderTarget extends RenderTarget {
    private final int framebufferId = 0;

    public ScreenRenderTarget(final int width, final int height) {
        super(width, height);
    }

    @Override
    public final void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // The viewport comes from the stored size, which setSize keeps current.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public final void clearListeners() {
        super.clearListeners();
    }
}
