package com.linecorp.yuki.camera.effect.android.muxing;

/**
 * A stop-watch whose start is deferred until the elapsed time is next read.
 */
public final class SnapshotTimer extends StopWatch {

    // when start is called, waits for snapshot to start instead.
    boolean snapshotPending;

    /**
     * Starts the timer when snapshot occurs.
     */
    @Override
    public final void start() {
        snapshotPending = true;
    }

    @Override
    public final void stop() {
        snapshotPending = false;
        super.stop();
    }

    @Override
    public final long elapsedNanos() {
        // The first read while pending returns the prior value, then starts counting from then.
        if (snapshotPending) {
            final long currentTime = super.elapsedNanos();
            // start again
            snapshotPending = false;
            super.start();
            return currentTime;
        }
        return super.elapsedNanos();
    }

    @Override
    public final long elapsedMicros() {
        if (snapshotPending) {
            final long currentTime = super.elapsedMicros();
            // start again
            snapshotPending = false;
            super.start();
            return currentTime;
        }
        return super.elapsedMicros();
    }

    /**
     * Returns the elapsed time, ignoring a pending start.
     *
     * @return the elapsed time in microseconds
     */
    public final long peekElapsedMicros() {
        return super.elapsedNanos() / 1000L;
    }

}
