/*
 * Converts 16-bit PCM audio from one sample rate to another in fixed-size blocks. process queues
 * incoming bytes, picks a block length whose resampled length is whole, and takes one block once
 * enough has accumulated. It then turns that block into shorts, interpolates it to the target
 * length and converts it back to bytes. Buffers live in fields and are reused, so the returned
 * array is overwritten by the next call.
 */
package com.linecorp.yuki.live.android.audio;

import com.linecorp.yuki.base.android.DebugLog;

import java.util.Arrays;

public class AudioResampler {

  private static final String TAG = AudioResampler.class.getSimpleName();

  private byte[] outputBuffer;

  private short[] resampleBuffer;
  private short[] shortBuffer;

  private AudioBufferQueue ringBuffer;

  private int inputSize;
  private int outputSize;
  private int inputRate;
  private int outputRate;

  private static int alignBufferSize(int bufferSize, int inputRate, int outputRate) {
    int a = bufferSize;
    int b = inputRate;
    // Euclid's algorithm: once either value reaches zero, the other holds the greatest common
    // divisor of bufferSize and inputRate.
    while (true) {
      if (a == 0 || b == 0) {
        break;
      }
      int absA = Math.abs(a);
      int absB = Math.abs(b);
      int max = Math.max(absA, absB);
      b = Math.min(absA, absB);
      a = max % b;
    }

    int synchronizer = a + b;
    // Steps up from bufferSize by that divisor until i * outputRate / 2 divides evenly by
    // inputRate. For example, 960 bytes at 48000 to 44100 Hz gives 21168000 / 48000 = 441, so 960
    // is returned at once.
    for (int i = bufferSize; ; i += synchronizer) {
      int outputByteSize = i * outputRate / 2;
      if (outputByteSize % inputRate == 0) {
        return i;
      }
    }
  }

  private void ensureRingCapacity(int capacity) {
    // Growing the block size replaces the queue, and any bytes still buffered are discarded.
    if (ringBuffer == null || ringBuffer.capacity < capacity) {
      if (ringBuffer != null) {
        ringBuffer.clear();
      }
      ringBuffer = new AudioBufferQueue(capacity);
    }
  }

  private short[] resample(
      short[] buffer, int inputSize, int outputSize, int inputRate, int outputRate) {

    if (buffer == null) {
      DebugLog.logError(TAG, "Input buffer is empty");
      return null;
    }

    if (inputRate == outputRate) {
      return buffer;
    }

    float factor = (float) outputSize / inputSize;
    if (resampleBuffer == null || resampleBuffer.length != outputSize) {
      resampleBuffer = new short[outputSize];
    }

    // Linear interpolation between the two nearest input samples.
    for (int i = 0; i < outputSize; i++) {
      // With 480 input and 441 output samples, i = 1 gives idx of about 1.088, which blends
      // buffer[1] and buffer[2] with weight 0.088. Clamping frac1 keeps the last sample inside the
      // input.
      float idx = i / factor;
      int frac = (int) idx;

      int frac1 = frac + 1;
      if (frac1 >= inputSize) {
        frac1 = inputSize - 1;
      }

      float a = buffer[frac];
      float b = buffer[frac1];
      float f = idx - frac;

      resampleBuffer[i] = (short) (a + (b - a) * f);
    }
    return resampleBuffer;
  }

  public final byte[] process(
      byte[] sample, int sampleLen, int bytePerFrame, int inputRate, int outputRate) {

    if (sample == null) {
      throw new IllegalStateException("Input buffer is empty");
    }

    if (bytePerFrame != 2) {
      throw new IllegalStateException("Invalid bytePerFrame");
    }

    // An inputSize of zero marks the first call. For example, 960 input bytes at 48000 to 44100 Hz
    // give 882 output bytes.
    if (inputSize == 0 || this.inputRate != inputRate || this.outputRate != outputRate) {
      this.inputRate = inputRate;
      this.outputRate = outputRate;
      inputSize = alignBufferSize(sampleLen, inputRate, outputRate);
      outputSize = (int) ((float) (inputSize * outputRate) / inputRate);
    }
    ensureRingCapacity(inputSize);

    ringBuffer.write(sample, 0, sampleLen);

    if (shortBuffer != null && shortBuffer.length >= inputSize / bytePerFrame) {
      Arrays.fill(shortBuffer, (short) 0);
    } else {
      shortBuffer = new short[inputSize / bytePerFrame];
    }

    if (outputBuffer == null || outputBuffer.length != outputSize) {
      this.outputBuffer = new byte[outputSize];
    }

    AudioBufferQueue.Chunk readBuffer = ringBuffer.read(inputSize);
    // Null means fewer than inputSize bytes are queued, and the sample just written stays queued
    // for a later call.
    if (readBuffer == null) {
      return null;
    }

    AudioConverter.bytesToShorts(
        readBuffer.data,
        readBuffer.readPos, /* offset */
        shortBuffer,
        readBuffer.writePos); /* size */

    short[] resampledData = resample(
        shortBuffer, inputSize / bytePerFrame, outputSize / bytePerFrame, inputRate, outputRate);

    AudioConverter.shortsToBytes(resampledData, outputBuffer, outputSize / bytePerFrame);

    assert (readBuffer.writePos == inputSize);
    readBuffer.recycle();

    assert (shortBuffer.length >= inputSize / bytePerFrame);
    assert (resampledData.length == outputSize / bytePerFrame);

    return outputBuffer;
  }
}
