package com.linecorp.yuki.camera.effect.android.audio;

import com.linecorp.yuki.base.android.DebugLog;

/**
 * Holds the lock and sample buffer used for audio resampling.
 */
public class AudioResampler {
    static final String TAG = "a";

    final Object lock = new Object();
    final ResampleBuffer buffer = new ResampleBuffer();

    /**
     * Prepares output buffer with calculated size.
     *
     * @param inputData Input 16bit PCM audio data.
     * @param bitsPerSample Bits per sample
     * @param inputRate Input sample rate
     * @param outputData Existing output buffer. This method reuses the buffer if the size is the same with new one.
     * @param outputRate Output sample rate
     * @return output buffer
     */
    public static byte[] prepareOutput(byte[] inputData, int bitsPerSample,
                                       int inputRate, byte[] outputData, int outputRate) {
        if (inputData == null) {
            DebugLog.logError(TAG, "Input buffer is empty");
            return null;
        }
        // Integer division: 8-bit input gives 1 byte per sample; below 8 bits it gives 0 and the
        // division on the next line throws.
        final int bytesPerSample = bitsPerSample / 8;
        // Worked example: 4410 bytes of 16-bit PCM at 44100 Hz to 22050 Hz gives 2205 samples, so
        // 1102.5 rounds to 1103 samples.
        final float newSampleCount =
            Math.round(((inputData.length / bytesPerSample / (float)inputRate) * outputRate));
        // Output is sized at two bytes per sample whatever bitsPerSample is, matching the 16-bit
        // writer in AudioOutput.
        final int newBufferSize = ((int)newSampleCount) * 2;

        // A buffer of the same size is returned as is, so callers must not hold on to its contents
        // across calls.
        if (outputData == null || outputData.length != newBufferSize) {
            outputData = new byte[newBufferSize];
        }
        return outputData;
    }

    final class ResampleBuffer {
        short[] samples;

        public ResampleBuffer() {
        }
    }
}
