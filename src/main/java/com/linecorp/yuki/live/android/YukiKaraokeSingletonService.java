/*
 * Process-wide dispatcher that routes engine callbacks to the listener registered for an engine
 * handle. Listeners are stored in a map keyed by the decimal string of the handle. Each callback
 * method looks up that key and forwards its arguments, and a callback whose handle has no listener
 * is dropped silently. The single instance is created eagerly at class initialization and handed
 * to JNIObjectPool under its JNI class path.
 */
package com.linecorp.yuki.live.android;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.JNIObjectPool;

import java.util.HashMap;

public class YukiKaraokeSingletonService {
    static final String TAG = YukiKaraokeSingletonService.class.getSimpleName();
    private static final YukiKaraokeSingletonService INSTANCE = new YukiKaraokeSingletonService();
    /**
     * Guarded by synchronizing on the map itself, both here and in the initialize and release
     * actions.
     */
    HashMap<String, KaraokeListener> listeners = new HashMap<>();

    private YukiKaraokeSingletonService() {
        JNIObjectPool.set("com/linecorp/yuki/live/android/YukiKaraokeSingletonService", this);
    }

    @Keep
    public static YukiKaraokeSingletonService instance() {
        return INSTANCE;
    }

    /**
     * String.valueOf on the long handle gives the same key as the int handle used at registration,
     * e.g. 42 and 42L both become "42".
     */
    final KaraokeListener findListener(long engineHandle) {
        synchronized (listeners) {

            return listeners.get(String.valueOf(engineHandle));
        }
    }

    @Keep
    public void onBufferingError(long engineHandle, int type) {
        // Each forwarding method calls the listener after findListener has released the map lock,
        // so a listener may run while others register or unregister.
        KaraokeListener karaokeListener = findListener(engineHandle);
        if (karaokeListener != null) {
            karaokeListener.onBufferingError(type);
            return;
        }
    }

    @Keep
    public void onDecoderBufferingEnabled(long engineHandle, boolean enabled) {
        KaraokeListener karaokeListener = findListener(engineHandle);
        if (karaokeListener != null) {
            karaokeListener.onDecoderBufferingEnabled(enabled);
            return;
        }
    }

    @Keep
    public void onNativeAudioMixed(long engineHandle, byte[] pcm, int sampleRate, long timestamp) {
        KaraokeListener karaokeListener = findListener(engineHandle);
        if (karaokeListener != null) {
            karaokeListener.onNativeAudioMixed(pcm, sampleRate, timestamp);
            return;
        }
    }

    @Keep
    public void onNativePlayTimeChanged(long engineHandle, int playtime) {
        KaraokeListener karaokeListener = findListener(engineHandle);
        if (karaokeListener != null) {
            karaokeListener.onNativePlayTimeChanged(playtime);
            return;
        }
    }

    @Keep
    public void onStop(long engineHandle) {
        KaraokeListener karaokeListener = findListener(engineHandle);
        if (karaokeListener != null) {
            karaokeListener.onStop();
            return;
        }
    }

    @Keep
    public interface KaraokeListener {
        void onBufferingError(int i);

        void onDecoderBufferingEnabled(boolean z);

        void onNativeAudioMixed(byte[] bArr, int i, long j);

        void onNativePlayTimeChanged(int i);

        void onStop();
    }
}
