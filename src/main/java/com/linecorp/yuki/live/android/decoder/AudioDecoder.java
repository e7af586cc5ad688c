package com.linecorp.yuki.live.android.decoder;

import com.linecorp.yuki.effect.android.decoder.AudioSink;
import com.linecorp.yuki.live.android.audio.AudioResampler;
import com.linecorp.yuki.live.android.audio.PcmConverter;

/**
 * The karaoke player's sink: turns the decoded file PCM (16-bit, mono or stereo, at the file's
 * rate) into 16-bit mono at sampleRate and hands each chunk, with its presentation time in
 * microseconds, to the listener, which plays it through the native engine.
 */
public class AudioDecoder implements AudioSink {

    public interface DecoderListener {
        void onPcmData(byte[] pcm, long timeUs);
    }

    /**
     * Output rate; the karaoke service changes it when it restarts the engine at another rate.
     */
    public int sampleRate;
    public DecoderListener listener;

    private final AudioResampler resampler = new AudioResampler();
    private int inputRate;
    private int channels;
    private byte[] monoBuffer;
    private long outputBytes;

    public AudioDecoder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void configure(int sampleRate, int numOfChannels) {
        this.inputRate = sampleRate;
        this.channels = numOfChannels;
        this.outputBytes = 0;
    }

    @Override
    public void write(byte[] audioData, int size) {
        byte[] pcm = audioData;
        int length = size;
        if (channels == 2) {
            if (monoBuffer == null || monoBuffer.length != size / 2) {
                monoBuffer = new byte[size / 2];
            }
            PcmConverter.downmixStereo(audioData, size, monoBuffer);
            pcm = monoBuffer;
            length = size / 2;
        }
        // The resampler queues input and returns null until a whole block is ready.
        byte[] output = resampler.process(pcm, length, 2, inputRate, sampleRate);
        if (output == null) {
            return;
        }
        long timeUs = outputBytes * 1000000L / (2L * sampleRate);
        outputBytes += output.length;
        if (listener != null) {
            listener.onPcmData(output, timeUs);
        }
    }

    @Override
    public void release() {
        outputBytes = 0;
    }

    @Override
    public BufferMode getBufferMode() {
        return BufferMode.Stable;
    }
}
