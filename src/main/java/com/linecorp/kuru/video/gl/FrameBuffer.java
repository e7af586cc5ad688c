package com.linecorp.kuru.video.gl;

import android.opengl.GLES20;

/**
 * An offscreen framebuffer object, generated on the calling thread (a GL context must be current).
 */
public final class FrameBuffer {
    public int framebuffer;

    public FrameBuffer() {
        int[] values = new int[1];
        GLES20.glGenFramebuffers(1, values, 0);
        GlUtil.checkGlError("glGenFramebuffers");
        framebuffer = values[0];
    }

    /**
     * The framebuffer binding and viewport saved before drawing into a FrameBuffer.
     */
    public static final class SavedGlState {
        public final int[] framebuffer = new int[1];
        public final int[] viewport = new int[4];
    }
}
