package com.linecorp.yuki.live.android.model;

/**
 * One offscreen frame of a channel's pool: a framebuffer, its colour texture, and the timestamp of
 * the frame last drawn into it.
 */
public class ChannelFrame {
    public int framebufferId = -1;
    public int textureId = -1;
    public long timestamp;
}
