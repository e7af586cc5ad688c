/*
 * Converts 16-bit little-endian PCM between byte arrays and short arrays, and downmixes
 * interleaved stereo to mono. The converters log and return -1 when an array is null, and 0
 * otherwise. Sizes are never checked against array lengths, so callers must size the arrays.
 */
package com.linecorp.yuki.live.android.audio;

import com.linecorp.yuki.effect.android.YukiLog2;

/**
 * PCM 데이터 포멧을 변경할 때 호출되는 클래스
 */
public class PcmConverter {
  private static final String TAG = "c";

  /**
   * Converts little-endian byte pairs to 16bit samples.
   *
   * @param output {@code byte[]} The PCM bytes to convert.
   * @param input  {@code short[]} The converted PCM 16bit samples.
   * @return {@code int} Zero if there is no error.
   */
  public static int bytesToShorts(byte[] output, short[] input, int dataSize) {

    if (output == null) {
      YukiLog2.debug(TAG, "input buffer is null");
      return -1;
    } else if (input == null) {
      YukiLog2.debug(TAG, "output buffer is null");
      return -1;
    }

    // Bytes are read from output and samples are written to input. dataSize is in bytes, and an
    // odd last byte is ignored. Example: the bytes 0x34, 0x12 give the sample 0x1234.
    int a = 0;
    int b = 0;
    int i = 0;
    int restamt = dataSize / 2;
    while (i < restamt) {
      b = (output[a++] & 0xff) | ((output[a++] << 8) & 0xff00);
      input[i++] = (short) b;
    }

    return 0;
  }

  /**
   * It converts 16bit PCM samples to little-endian byte pairs.
   *
   * @param input  {@code short[]} The PCM 16bit samples to convert.
   * @param output {@code byte[]} The converted PCM bytes.
   * @return {@code int} Zero if there is no error.
   */
  public static int shortsToBytes(short[] input, byte[] output, int dataSize) {

    int a = 0;

    if (input == null) {
      YukiLog2.debug(TAG, "input buffer is null");
      return -1;
    } else if (output == null) {
      YukiLog2.debug(TAG, "output buffer is null");
      return -1;
    }

    // Here dataSize counts samples, so 2 * dataSize bytes are written.
    int restamt = dataSize;
    for (int i = 0; i < restamt; ++i) {
      output[a++] = (byte) (input[i] & 0xff);
      output[a++] = (byte) ((input[i] >> 8) & 0xff);
    }
    return 0;
  }

  /**
   * Downmixes 16bit stereo to mono by averaging both channels.
   */
  public static void downmixStereo(byte[] input, int dataSize, byte[] output) {
    if (input == null || output == null) {
      YukiLog2.error(TAG, "Input buffer is empty");
      return;
    }
    int byteCount = dataSize;
    int a2 = 0;
    // Each 4-byte stereo frame yields one 2-byte mono sample at index i * 2.
    for (int i = 0; i < byteCount / 4; i++) {
      short sample1 = (short) (input[a2 + 0] & 0xff);
      sample1 |= (input[a2 + 1] << 8) & 0xff00;
      a2 += 2;
      short sample2 = (short) (input[a2 + 0] & 0xff);
      sample2 |= (input[a2 + 1] << 8) & 0xff00;
      a2 += 2;
      // Halving each channel before adding keeps the sum inside short range. Example: 30000 and
      // 20000 give 15000 + 10000 = 25000; integer division rounds toward zero, so -3 halves to -1.
      short sample = (short) (sample1 / 2 + sample2 / 2);
      int idx = i * 2;
      output[idx + 1] = (byte) ((sample >> 8) & 0xff);
      output[idx + 0] = (byte) (sample & 0xff);
    }
  }
  /**
   * Converts little-endian 16bit samples to floats in -1..1; byteCount is in bytes, so
   * byteCount / 2 floats are written.
   */
  public static void bytesToFloats(byte[] input, float[] output, int byteCount) {
    int a = 0;
    for (int i = 0; i < byteCount / 2; i++) {
      short sample = (short) ((input[a++] & 0xff) | ((input[a++] << 8) & 0xff00));
      output[i] = sample / 32768f;
    }
  }

  /**
   * Converts count floats in -1..1 to little-endian 16bit samples, written from offset (in bytes);
   * values outside the range are clipped.
   */
  public static void floatsToBytes(float[] input, byte[] output, int offset, int count) {
    int a = offset;
    for (int i = 0; i < count; i++) {
      int sample = Math.round(input[i] * 32768f);
      if (sample > Short.MAX_VALUE) {
        sample = Short.MAX_VALUE;
      } else if (sample < Short.MIN_VALUE) {
        sample = Short.MIN_VALUE;
      }
      output[a++] = (byte) (sample & 0xff);
      output[a++] = (byte) ((sample >> 8) & 0xff);
    }
  }
}
