package com.linecorp.yuki.live.android.model;

import android.opengl.GLES20;

/**
 * One offscreen frame of a channel's pool: a framebuffer, its colour texture, and the timestamp of
 * the frame last drawn into it.
 */
public class PooledFrame {
    public int framebuffer = -1;
    public int texture = -1;
    public long timestamp;

    /**
     * Deletes the framebuffer and texture; needs the GL context they were made in.
     */
    public void release() {
        if (framebuffer >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = -1;
        }
        if (texture >= 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
    }
}
