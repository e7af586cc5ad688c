package com.linecorp.yuki.dlkit.utils;

// This class enables timing of sections of application code over time.
// It's best used for sections that are executed repeatedly during the app's lifecycle.
public final class TimingSampler {
    private int sampleCount;
    private int skippedCount;
    private int sampleLimit;
    private int warmupCount;
    private long maxValue;
    private long minValue = -1;
    private long totalTime;
    private boolean active;

    // Skips the first warmupCount samples, then records min, max and total
    // until sampleLimit samples have been taken.
    public final synchronized void addSample(long sampleValue) {
        // Values of zero or below are ignored and never count toward warmup.
        if (sampleValue <= 0) return;
        if (!active) return;

        if (skippedCount < warmupCount) {
            skippedCount++;
            return;
        }

        // A negative max or min marks "no sample yet", so the first recorded value sets both.
        if ((maxValue < 0) || (sampleValue > maxValue)) maxValue = sampleValue;
        if ((minValue < 0) || (sampleValue < minValue)) minValue = sampleValue;

        totalTime += sampleValue;
        sampleCount++;
        // After sampleLimit samples recording stops for good, because nothing in this class sets
        // active back to true.
        if (sampleCount >= sampleLimit) active = false;
        return;
    }

    public final synchronized boolean isActive() {
        return active;
    }
}
