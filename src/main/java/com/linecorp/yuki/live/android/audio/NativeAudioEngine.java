/*
 * Wraps a native audio engine identified by handle, using ByteBuffers to exchange recorded and
 * playback bytes. startPlay starts the AudioMixer at sampleRate and channels and registers this
 * object as its listener. Each mixed frame then reaches onMixed on the mixer thread, is copied
 * into playBuffer and handed to native playback. The @Keep notification methods copy recorded
 * bytes out of recordBuffer or pass music status, play time and errors on to Callback2 when one is
 * set.
 */
package com.linecorp.yuki.live.android.audio;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

/**
 * AudioEngine
 */
public class NativeAudioEngine implements AudioMixer.MixListener, SingletonNativeAudioEngine.Listener {
    /**
     * Identifies the native instance and is passed to every native call.
     */
    long handle;
    int sampleRate;
    int channels;

    int playSampleRate;
    int playChannels;

    ByteBuffer recordBuffer;
    ByteBuffer playBuffer;

    AudioMixer mixer;

    public NativeAudioEngine() {
    }

    public final void startRecord() {
        // recordBuffer must be array-backed because onAudioRecorded copies from
        // recordBuffer.array().
        if (!recordBuffer.hasArray()) {
            throw new IllegalStateException("fail to allocate direct buffer");
        }
        startRecord_native(handle);
    }

    public final void enableVoiceCall(boolean enable) {
        enableVoiceCall_native(handle, enable);
    }

    public final void startPlay() {
        if (!playBuffer.hasArray()) {
            throw new IllegalStateException("fail to allocate direct buffer");
        }
        // The mixer frame format follows sampleRate and channels. A tick that runs before
        // setListener finds no listener and only clears the frame.
        mixer.start(sampleRate, channels);
        mixer.setListener(this);
        startPlay_native(handle);
    }

    public final boolean isRecordRunning() {
        return isRecordRun_native(handle);
    }

    public final boolean isPlayRunning() {
        return isPlayRun_native(handle);
    }

    private byte[] recordData;
    @Keep
    public void onAudioRecorded(int size) {
        // The same array is reused while size stays constant, so a callback that keeps the data
        // past its return must copy it.
        if (recordData == null || recordData.length != size) {
            recordData = new byte[size];
        }
        // Copies size bytes from the backing array starting at arrayOffset, so size must fit
        // within recordBuffer.
        System.arraycopy(recordBuffer.array(), recordBuffer.arrayOffset(), recordData, 0, size);
        if (callback != null) {
            callback.onAudioRecorded(recordData, sampleRate, channels);
        }
    }

    @Keep
    public void onRecordError() {
        if (callback != null) {
            callback.onRecordError();
        }
    }

    @Override
    public final void onMixed(byte[] buffer, long timestamp, int sampleRate, int channelCount) {
        // Frames larger than playBuffer are rejected. Otherwise the frame is copied at
        // arrayOffset, and native playback gets offset 0 and the frame length.
        if (playBuffer.capacity() < buffer.length) {
            throw new IllegalStateException("buffer size is bigger than direct buffer capacity");
        }

        System.arraycopy(buffer, 0, playBuffer.array(), playBuffer.arrayOffset(), buffer.length);
        playAudio_native(handle, 0, buffer.length);
        if (callback != null) {
            // buffer is the mixer's own array, which is zeroed as soon as this method returns.
            callback.onAudioPlayed(buffer, sampleRate, channelCount);
        }
    }

    public interface Callback2 {
        void onAudioRecorded(byte[] buffer, int sampleRate, int channels);
        void onAudioPlayed(byte[] buffer, int sampleRate, int channels);
        void onMusicStatusChanged(int error);
        void onPlayTimeChanged(int timeSec);
        void onRecordError();
    }

    /**
     * Every forwarder checks for null, so while this is unset, events are dropped.
     */
    Callback2 callback;

    @Keep
    public void onMusicStatusChanged(int error) {
        if (callback != null) {
            callback.onMusicStatusChanged(error);
        }
    }

    @Keep
    public void onPlayTimeChanged(int timeSec) {
        if (callback != null) {
            callback.onPlayTimeChanged(timeSec);
        }
    }

    native long initialize_native(int inSampleRate, int inChannels, int outSampleRate, int outChannels,
                                  int delayMs, ByteBuffer inBuffer, ByteBuffer outBuffer, boolean isVoice);

    private native void startRecord_native(long handle);
    private native void startPlay_native(long handle);
    private native void playAudio_native(long handle, int offset, int size);
    native void stopRecord_native(long handle);
    native void stopPlay_native(long handle);
    private native boolean isRecordRun_native(long handle);
    private native boolean isPlayRun_native(long handle);
    native void setRecordVolume_native(long handle, float gain);
    native void setPlayVolume_native(long handle, float gain);

    native void enableMic2Earphone_native(long handle, boolean enable);
    native void enableLowLatency_native(long handle, boolean enable);
    private native void enableVoiceCall_native(long handle, boolean enable);
    native void setVoiceEffect_native(long handle, String e);

    native void setHeadsetPlugged_native(long handle, boolean plugged);
    native boolean isMic2Earphone_native(long handle);
    native void setMusicTempo_native(long handle, double tempo);

    native void enableMixMusic_native(long handle, boolean enable);
    native void setMusicPitchShift_native(long handle, int halfTone);
    native void setMusicPitchShiftCents_native(long handle, int cents);

    native void startMusic_native(long handle, String path, int repeat, int startPos);
    native void stopMusic_native(long handle);
    native void pauseMusic_native(long handle);
    native void resumeMusic_native(long handle);
    native void seekMusic_native(long handle, int pos);
    native void repeatMusic_native(long handle, boolean enabled);
    native int getMusicDurationSec_native(long handle);
    native int getCurrentPlayTimeSec_native(long handle);

    native void release_native(long handle);

    native long initialize_native(int sampleRate, int channels, int sampleBufSize, int frameBytes, int bufferBytes,
                                  ByteBuffer recordBuffer, ByteBuffer playBuffer);
}
