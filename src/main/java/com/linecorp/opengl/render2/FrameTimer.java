/*
 * Measures nanoseconds with System.nanoTime, keeping startNanos equal to now minus the elapsed
 * time so a value can be set or resumed; getElapsed recomputes only while running.
 */
package com.linecorp.opengl.render2;

/**
 * Timer measuring elapsed time in nanoseconds.
 *
 * start() resumes counting from the current elapsed time.
 */

public final class FrameTimer {
    protected long startNanos;
    protected long elapsedNanos;
    protected boolean running;

    public FrameTimer() { }

    public final void start() {
        if (running) {
            return;
        }

        // Resumes from the stored value: with 500 ns already elapsed and nanoTime at 1000,
        // startNanos becomes 500, so a read at 1200 gives 700.
        setElapsed(elapsedNanos);

        running = true;
    }

    public final long getElapsed() {
        if (running) {
            long endNanos = System.nanoTime();
            elapsedNanos = endNanos - startNanos;
        }

        return elapsedNanos;
    }

    public final void setElapsed(long nanoTime) {
        elapsedNanos = nanoTime;
        startNanos = System.nanoTime() - elapsedNanos;
    }
}
