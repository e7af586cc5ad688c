package com.linecorp.videoplayer.util;

public class TimeCounter {
    private long startTime;
    private long currentTime;

    public TimeCounter() {
        reset();
    }

    public void reset() {
        currentTime = 0;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Stopping records the elapsed time in currentTime, so getCurrentTime returns the time up to
     * the stop.
     */
    public void stop() {
        getCurrentTime();
        this.startTime = 0;
    }

    public long getCurrentTime() {
        // A startTime of 0 means stopped, so the last computed time is kept and returned.
        if (startTime > 0) {
            currentTime = System.currentTimeMillis() - startTime;
        }

        return currentTime;
    }
}
