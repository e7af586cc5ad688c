package com.linecorp.opengl.util;

/**
 * Frame pacing and frame-rate state that GlRenderer.renderFrame updates on every frame:
 * frames come at most once per frameIntervalUs (30 fps), and fps / droppedFps are worked out
 * once per reportIntervalUs (one second).
 */
public final class FpsCounter {
    public long frameCount;
    public long droppedCount;
    public boolean started;
    public long lastTimeUs;
    public float frameCredit;
    public float frameIntervalUs = 33333.0f;
    public float elapsedUs;
    public float reportIntervalUs = 1000000.0f;
    public float fps;
    public float droppedFps;
}
