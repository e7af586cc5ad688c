package com.linecorp.yuki.live.android.encoder;

/**
 * Frame statistics; FpsController reads fps.
 */
public final class EncodingStats {
    public long timestamp = 0;
    // 초당 fps
    public int fps = 0;
    public int droppedFrames = 0;

    /**
     * Frames counted since timestamp; rolled into fps once a second.
     */
    public int frameCount = 0;
}
