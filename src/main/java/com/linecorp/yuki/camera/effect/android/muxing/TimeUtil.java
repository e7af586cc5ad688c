package com.linecorp.yuki.camera.effect.android.muxing;

public final class TimeUtil {

    /**
     * Converts a byte position into a presentation time in microseconds.
     */
    public static long convertToMicros(long presentationTimeBytes, int timescale, int frameRate, int
            numberOfChannels) {
        // Divides the byte position by bytes per second; e.g. 88200 bytes at 44100 frame rate,
        // timescale 1, 2 channels gives 500000 µs.
        return (long) (presentationTimeBytes / ((double) frameRate * timescale) / numberOfChannels * 1e6);
    }
}
