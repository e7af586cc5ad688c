/*
 * Frame counters shared between a service and its video encoders' FpsController.
 */
package com.linecorp.yuki.live.android.encoder;

public class FrameStats {
    private static final String tag = "f";
    public long lastTimestamp = 0;
    public int encodedFrames = 0;
    public int droppedFrames = 0;
}
