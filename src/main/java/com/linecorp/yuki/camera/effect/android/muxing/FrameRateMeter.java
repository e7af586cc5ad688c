package com.linecorp.yuki.camera.effect.android.muxing;

/**
 * Measures the FPS (frame rate) of a video stream.
 */
public final class FrameRateMeter {

    private static float windowSeconds = 1f;

    private float fps;
    private long frameCount;
    private float windowMicros = (1000f * 1000f) / windowSeconds; // seconds to micros
    private float elapsedInWindow;
    private long lastTimestamp;
    private boolean started;

    private float dropRate;
    private long droppedCount;

    // dropping in order to compress into the target frame-rate
    private float frameIntervalUs = Float.MAX_VALUE;
    private float deficit;


    public final void reset() {
        fps = 0;
        frameCount = 0;
        lastTimestamp = 0;
        started = false;
        elapsedInWindow = 0;
        dropRate = 0;
        droppedCount = 0;
        deficit = 0f;
    }

    /**
     * Sets the target frame rate; frames are skipped so that the rate matches it.
     *
     * @param targetFps the target frame rate
     */
    public final void setFrameRate(float targetFps) {
        // Until called the interval is Float.MAX_VALUE; a targetFps of 0 makes it infinite.
        frameIntervalUs = (1000f * 1000f) / targetFps;
    }


    /**
     * Returns true when the frame should be dropped. The first frame after reset is always kept.
     */
    public final boolean onFrame(long presentationTimeUs) {
        frameCount += 1;

        if (!started) {
            lastTimestamp = presentationTimeUs;
            started = true;
            return true;
        }

        final long interval = presentationTimeUs - lastTimestamp;

        // frames are skipped to stay close to the target frame rate
        boolean drop = false;
        // Deficit accumulates how much earlier than the target interval frames arrive; a frame is
        // kept only while the surplus exceeds one interval.
        deficit += frameIntervalUs - interval;
        // An infinite deficit, from an unset or zero target rate, marks every frame dropped.
        if (!Float.isInfinite(deficit) && deficit > frameIntervalUs) {
            deficit -= frameIntervalUs;
        } else {
            drop = true;
            ++droppedCount;
        }

        elapsedInWindow += interval;
        // Statistics refresh about once per window; the overshoot carries into the next window.
        if (elapsedInWindow > windowMicros) {
            fps = frameCount * (1000f * 1000f) / elapsedInWindow;
            dropRate = droppedCount * (1000f * 1000f) / elapsedInWindow;
            frameCount = 0;
            droppedCount = 0;
            elapsedInWindow -= windowMicros;
        }

        lastTimestamp = presentationTimeUs;
        return drop;
    }
}
