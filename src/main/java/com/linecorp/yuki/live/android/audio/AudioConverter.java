/*
 * Converts 16-bit little-endian PCM between byte and short arrays, downmixes interleaved stereo to
 * mono, and measures per-channel loudness. Every method is static and writes into an output array
 * supplied by the caller. AudioMixer uses downmixStereo and getLevels on its per-stream data.
 */
package com.linecorp.yuki.live.android.audio;

import com.linecorp.yuki.base.android.DebugLog;

public final class AudioConverter {

    final static String TAG = "e";

    public static int bytesToShorts(final byte[] buffer, final int offset, final short[] out, final int length) {
        if (buffer == null) {
            DebugLog.logDebug(TAG, "input buffer is null");
            return -1;
        }

        if (out == null) {
            DebugLog.logDebug(TAG, "output buffer is null");
            return -1;
        }

        // Reads length/2 samples, low byte first, so bytes 0x34,0x12 give 0x1234; an odd trailing
        // byte is ignored. out is filled from index 0 whatever offset is. Returns 0, or -1 when
        // either array is null.
        for (int j = 0; j < length / 2; j++) {
            out[j + 0] = (short) (buffer[j * 2 + offset + 1] << 8 & 0xFF00 | buffer[j * 2 + offset] & 0xFF);
        }

        return 0;
    }

    public static int shortsToBytes(final short[] buffer, final byte[] out, final int length) {
        if (buffer == null) {
            DebugLog.logDebug(TAG, "input buffer is null");
            return -1;
        }

        if (out == null) {
            DebugLog.logDebug(TAG, "output buffer is null");
            return -1;
        }

        // Here length counts shorts, so 2*length bytes are written; sample 0x1234 becomes bytes
        // 0x34,0x12.
        for (int j = 0; j < length; j++) {
            out[j * 2 + 0 + 1] = (byte) ((buffer[j + 0] >> 8) & 0xFF);
            out[j * 2 + 0] = (byte) (buffer[j + 0] & 0xFF);
        }

        return 0;
    }


    public static void downmixStereo(final byte[] buffer, final int size, byte[] out) {
        if (buffer == null || out == null) {
            DebugLog.logError(TAG, "Input buffer is empty");
            return;
        }
        short x, y;
        for (int j = 0; j < size / 4; j++) {
            x = (short) ((short) ((short) buffer[j * 4 + 0] & 0xFF) | ((short) ((short) buffer[j * 4 + 1] << 8) & 0xFF00));
            y = (short) ((short) ((short) buffer[j * 4 + 2] & 0xFF) | ((short) ((short) buffer[j * 4 + 3] << 8) & 0xFF00));
            // Each 4-byte frame holds left then right samples. Halving each before adding keeps
            // the result in short range: 32767 and 32767 give 16383+16383 = 32766. The output is
            // size/2 bytes.
            x = (short) (x / 2 + y / 2);
            out[j * 2 + 1] = (byte) ((x >> 8) & 0xFF);
            out[j * 2 + 0] = (byte) (x & 0xFF);
        }
    }

    // Per-channel level in the range 0..100, mapped from -50..-6 dBFS.
    public static int[] getLevels(final byte[] buffer, final int length, final int channels, final int bitsPerSample, int[] levels) {
        if (buffer == null || length <= 0 || channels <= 0 || bitsPerSample <= 0) {
            DebugLog.logError(TAG, "wrong argument");
            return null;
        }
        final int bytesPerSample = bitsPerSample / 8;
        final int samples = length / bytesPerSample;
        for (int ch = 0; ch < channels; ch++) {
            double sum = 0.0;
            for (int j = 0; j < samples / channels; j++) {
                // samples/channels is the frame count, and index (j*channels+ch) picks channel ch
                // out of the interleaved data.
                int index = (j * channels + ch) * bytesPerSample;
                short sample = (short) (buffer[index + 1] << 8 & 0xFF00 | buffer[index] & 0xFF);
                sum += (double) (sample * sample);
            }
            // The RMS divides by the per-channel count samples / channels, which gives
            // sqrt(sum / (samples / channels)). The dB value is clamped to -50..-6, and -6 dB maps to 100.
            double db = Math.log10(Math.sqrt(sum / (samples / channels)) / 32767.0) * 20.0;
            if (db < -50.0) {
                db = -50.0;
            }
            if (db > -6.0) {
                db = -6.0;
            }
            // Maps -50 dB to 0 and -6 dB to 100; for example -28 dB gives 22/44*100 = 50.
            levels[ch] = (int) ((db - -50.0) / 44.0 * 100.0);
        }
        return levels;
    }
}
