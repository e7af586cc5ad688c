/*
 * Drives a native tempo and pitch processor from the soundtouch library, which loads when the
 * class is first initialized. newInstance returns a handle that callers store in nativeInstance
 * and pass to each native call. Audio goes in through putSamples and comes back through
 * receiveSamples into a caller-supplied buffer.
 */
package com.linecorp.yuki.live.android.audio;

import com.linecorp.yuki.effect.android.YukiLogger;

public class SoundTouch {
    public static final String TAG = SoundTouch.class.getSimpleName();

    static {
        System.loadLibrary("soundtouch");
    }

    public float[] inputBuffer;
    public float[] outputBuffer;
    public long nativeInstance;

    /**
     * Assigning these fields does not reach the native side; that takes setTempo and
     * setPitchSemiTones with the handle.
     */
    public float tempo = 1.0f;
    public float pitchSemiTones = 0f;

    public final void applySampleRate(int sampleRate) {
        // Uses the handle in nativeInstance, so a value from newInstance must be stored there
        // before this call.
        setSampleRate(nativeInstance, sampleRate);
        YukiLogger.debug(TAG, "SoundTouch method is called: setSampleRate");
    }

    public final boolean hasTempoOrPitchChange() {
        // True unless tempo is exactly 1.0 and pitch is exactly 0; for example, tempo 1.0 with
        // pitch -2 gives true.
        return 1.0f != tempo || 0 != pitchSemiTones;
    }

    private native void setSampleRate(long instance, int sampleRate);

    public native void setChannel(long instance, int channel);

    public native void setTempo(long instance, float tempo);

    public native void setPitchSemiTones(long instance, float pitchSemiTones);

    public native void putSamples(long instance, float[] samples, int nSamples);

    public native int receiveSamples(long instance, float[] outSamples, int outBufferSize);

    public static native long newInstance();

    public static native void deleteInstance(long instance);
}
