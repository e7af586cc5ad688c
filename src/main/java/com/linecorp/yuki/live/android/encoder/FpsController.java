/*
 * Decides per frame whether to skip encoding so output stays near a desired fps, using the shared
 * EncodingStats fps as the measured input rate. It stays off until setDesiredFps enables it, and
 * disable turns it off again.
 */
package com.linecorp.yuki.live.android.encoder;

import com.linecorp.yuki.base.android.DebugLog;

public final class FpsController {
    String tag;
    EncodingStats stats;
    boolean enabled;

    long avgInterval;
    long[] intervals;
    int sampleCount;
    int desiredFps;

    long windowStart;
    int windowCount;

    public FpsController(EncodingStats stats, String tag) {
        this.stats = stats;
        this.tag = "FpsController_" + tag;
        this.enabled = false;
    }

    /**
     * fps must be between 1 and 1000 so avgInterval stays nonzero; e.g. 15 fps gives 1000 / 15 =
     * 66 ms.
     */
    public final void setDesiredFps(int fps) {
        this.enabled = true;
        this.desiredFps = fps;
        this.avgInterval = 1000/this.desiredFps;
        DebugLog.logDebug(tag, "[DEncodingFps] desired fps set: " + desiredFps + ", avg interval: " + avgInterval);
        windowStart = System.currentTimeMillis();
        windowCount = 0;

        if (this.intervals == null) {
            this.intervals = new long[100];
        }
        this.sampleCount = 0;
    }

    /**
     * Returns true to skip a frame. Nothing is skipped unless measured fps exceeds the desired fps
     * by at least 2. A frame is then skipped when the window count runs ahead of elapsed ms /
     * avgInterval (e.g. 200 ms / 66 → 3) or reaches desiredFps. The window resets after a second.
     */
    public final boolean shouldEncodeFrame() {
        if (!this.enabled) {
            return false;
        }
        if (stats == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        boolean skip = false;
        if (stats.fps < desiredFps) {
            return false;
        }
        if (stats.fps - desiredFps < 2) {
            return false;
        }

        int frames = (int) (now - windowStart) / (int)avgInterval;
        if (windowCount > frames) {
            return true;
        }
        if (windowCount >= desiredFps) {
            skip = true;
        }
        if (!skip) {
            windowCount++;
        }

        if (now - windowStart >= 1000) {
            windowStart = now;
            windowCount = 0;
        }

        return skip;
    }

    public final void disable() {
        this.enabled = false;
        DebugLog.logDebug(tag, "[DEncodingFps] encoding fps off");
    }
}
