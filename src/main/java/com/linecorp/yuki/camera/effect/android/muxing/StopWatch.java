package com.linecorp.yuki.camera.effect.android.muxing;

/**
 * A stop-watch to measure the elapsed time.
 */
public class StopWatch {

    protected long startNanos;
    protected long accumulatedNanos;
    protected boolean running;


    /**
     * Starts the timer.
     */
    public void start() {
        // Repeated start keeps the running count and does not reset it.
        if (running) {
            return;
        }
        resume(accumulatedNanos);
        running = true;
    }

    /**
     * Stops the timer.
     */
    public void stop() {
        if (!running) {
            return;
        }
        // Stored as total elapsed so start can resume from it.
        accumulatedNanos = System.nanoTime() - startNanos;
        running = false;
    }

    /**
     * Returns the elapsed time.
     *
     * @return the elapsed time in nanoseconds
     */
    public long elapsedNanos() {
        if (running) {
            accumulatedNanos = System.nanoTime() - startNanos;
        }
        return accumulatedNanos;
    }

    /**
     * Sets the elapsed time to the given value.
     */
    public final void resume(long initialNanos) {
        // Backdates startNanos so elapsed time continues from initialNanos.
        accumulatedNanos = initialNanos;
        startNanos = System.nanoTime() - accumulatedNanos;
    }

    /**
     * Returns the elapsed time.
     *
     * @return the elapsed time in microseconds
     */
    public long elapsedMicros() {
        return elapsedNanos() / 1000L;
    }
}
