package com.linecorp.yuki.camera.effect.android.media.util;

/**
 * Playing time of PCM audio.
 */
public final class AudioDurationCalculator {
    private AudioDurationCalculator() {
    }

    /**
     * Microseconds that byteCount bytes of PCM last, with bytesPerSample bytes per sample per
     * channel; e.g. 3840 bytes of mono 16-bit audio at 48000 Hz last 40000 us.
     */
    public static long getDurationUs(int byteCount, int bytesPerSample, int channelCount, int sampleRate) {
        long frames = byteCount / ((long) bytesPerSample * channelCount);
        return frames * 1_000_000L / sampleRate;
    }
}
