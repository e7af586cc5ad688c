package com.linecorp.yuki.camera.effect.android.encoder.clock;

import android.os.SystemClock;

/**
 * Presentation time of an encoding: the time elapsed since start, not counting the time between stop
 * and the next start.
 */
public final class PresentationClock {
    private long elapsedBeforeStartNanos;
    private long startNanos;
    private boolean running;

    public synchronized void start() {
        if (!running) {
            startNanos = SystemClock.elapsedRealtimeNanos();
            running = true;
        }
    }

    public synchronized void stop() {
        if (running) {
            elapsedBeforeStartNanos += SystemClock.elapsedRealtimeNanos() - startNanos;
            running = false;
        }
    }

    public synchronized long getElapsedNanos() {
        if (!running) {
            return elapsedBeforeStartNanos;
        }
        return elapsedBeforeStartNanos + SystemClock.elapsedRealtimeNanos() - startNanos;
    }
}
