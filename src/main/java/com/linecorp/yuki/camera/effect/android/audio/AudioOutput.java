package com.linecorp.yuki.camera.effect.android.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.effect.android.decoder.AudioSink;

/**
 * Plays audio through an {@link AudioTrack} at a fixed output sample rate.
 */
public class AudioOutput implements AudioSink {
    private static final String TAG = "b";

    private AudioTrack track;
    private AudioResampler resampler;

    private int inputRate;
    private int channels;
    private int sampleRate = 22050;
    private int bytesPerSample = 2;
    private int bufferSize;

    private byte[] outputBuffer;

    /**
     * Implementation sets up audio hardware with specific parameters.
     */
    @Override
    public final void configure(int sampleRate, int channels) {
        this.inputRate = sampleRate;
        // The channel count passed in is stored and also sets the track's layout below.
        this.channels = channels;
        resampler = new AudioResampler();

        // Buffer size and track use the fixed 22050 Hz output rate, not the decoder's rate; the
        // input is resampled in write.
        bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channels == 1 ?
                                                    AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                                                 AudioFormat.ENCODING_PCM_16BIT);
        // An existing track is released first, so a second configure creates a track with the new
        // format.
        release();
        if (track == null) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate,
                                   channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                                   AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        track.play();
    }

    /**
     * Implementation releases audio hardware.
     */
    @Override
    public final void release() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        DebugLog.logDebug(TAG, "[Karaoke] AudioOut is released.");
    }

    /**
     * Plays decoded audio data, resampling it to the output rate when needed.
     */
    @Override
    public final void write(byte[] data, int length) {
        if (data == null || length <= 0) {
            return;
        }

        byte[] out = data;
        int outLength = length;

        // The output buffer is sized on every call, even when no resampling happens, and is reused
        // between calls when the size matches.
        outputBuffer = AudioResampler.prepareOutput(data, bytesPerSample * 8, inputRate, outputBuffer, sampleRate);
        if (inputRate != sampleRate) {
            final int bitsPerSample = bytesPerSample * 8;
            final byte[] output = outputBuffer;
            // Holds the resampler lock so that the shared ResampleBuffer is not resized while
            // another write fills it.
            synchronized (resampler.lock) {
                if (data == null) {
                    DebugLog.logError(AudioResampler.TAG, "Input buffer is empty");
                } else if (bitsPerSample != 16) {
                    DebugLog.logError(AudioResampler.TAG, "Invalid bitsPerSample");
                } else {
                    // Decode little-endian PCM bytes into samples
                    final int sampleBytes = bitsPerSample / 8;
                    // Decodes only the first length bytes of the array.
                    final int sampleCount = length / sampleBytes;
                    short[] samples = new short[sampleCount];
                    int pos = 0;
                    for (int n = 0; n < sampleCount; n++) {
                        for (int k = 0; k < sampleBytes; k++, pos++) {
                            // Builds each sample from low byte first, so the input is read as
                            // little-endian 16-bit PCM.
                            samples[n] = (short) ((short) ((data[pos] & 0xff) << k * 8) | samples[n]);
                        }
                    }

                    final AudioResampler.ResampleBuffer buffer = resampler.buffer;
                    if (inputRate != sampleRate) {
                        // Linear interpolation to the output sample rate
                        final int frameCount = sampleCount / channels;
                        final float inputCount = frameCount;
                        final int outputFrames = (int) (inputCount / inputRate * sampleRate);
                        final int outputCount = outputFrames * channels;
                        // step is output frames per input frame; at 44100 to 22050 Hz it is 0.5,
                        // so output frame n reads input frame position 2n.
                        final float step = outputFrames / inputCount;
                        if (buffer.samples == null || buffer.samples.length != outputCount) {
                            buffer.samples = new short[outputCount];
                        }
                        for (int n = 0; n < outputFrames; n++) {
                            final float position = n / step;
                            final int index = (int) position;
                            int next = index + 1;
                            // Clamps the neighbour at the last input frame so interpolation never
                            // reads past the end.
                            if (next >= frameCount) {
                                next = frameCount - 1;
                            }
                            for (int c = 0; c < channels; c++) {
                                final float delta = samples[next * channels + c] - samples[index * channels + c];
                                // Linear interpolation: samples 100 and 200 at position 3.25 give 100
                                // + 100 * 0.25 = 125.
                                buffer.samples[n * channels + c] =
                                        (short) (int) (delta * (position - index) + samples[index * channels + c]);
                            }
                        }
                        samples = buffer.samples;
                    }

                    if (samples == null) {
                        DebugLog.logError(AudioResampler.TAG, "Interpolation failed");
                    } else {
                        // Writes samples back as little-endian 16-bit, two bytes each, into the
                        // buffer sized by prepareOutput.
                        for (int n = 0; n < samples.length; n++) {
                            final int offset = n * 2;
                            output[offset] = (byte) (samples[n] & 0xff);
                            output[offset + 1] = (byte) (samples[n] >> 8 & 0xff);
                        }
                        outLength = samples.length * 2;
                    }
                }
            }
            out = outputBuffer;
        }

        // Writes only the valid bytes of the buffer.
        track.write(out, 0, outLength);
    }

    @Override
    public final BufferMode getBufferMode() {
        return BufferMode.Stable;
    }
}
