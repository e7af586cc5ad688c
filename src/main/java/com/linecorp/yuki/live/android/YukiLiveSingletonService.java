/*
 * Routes callbacks that arrive by context number to registered listeners, and hands out decoders
 * by channel key. The single instance is created at class load and registers itself with
 * JNIObjectPool under its class path. Each of the three maps is keyed by the decimal string of a
 * long and guarded by its own monitor. Register overwrites any existing entry, while unregister
 * removes only if the same listener instance is still stored. The private @Keep callbacks look up
 * a listener by context and forward to it, doing nothing when none is registered.
 */
package com.linecorp.yuki.live.android;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.base.android.JNIObjectPool;
import com.linecorp.yuki.live.android.decoder.BaseAudioDecoder;
import com.linecorp.yuki.live.android.decoder.BaseVideoDecoder;

import java.util.HashMap;
import java.util.Map;

public class YukiLiveSingletonService {

    private static final String TAG = "YukiLiveSingletonService";

    private static YukiLiveSingletonService instance = new YukiLiveSingletonService();

    /**
     * Keys are String.valueOf of the long, so register, lookup and unregister must pass the same
     * numeric value; for example, context 42 is stored as "42".
     */
    private HashMap<String, CallbackListener> callbackListeners = new HashMap<String, CallbackListener>();
    private HashMap<String, ChannelListener> channelListeners = new HashMap<String, ChannelListener>();
    private HashMap<String, DecoderListener> decoderListeners = new HashMap<String, DecoderListener>();

    private YukiLiveSingletonService() {
        // Publishes this object in JNIObjectPool under its class path; this happens at class load,
        // because the constructor runs for the static instance.
        JNIObjectPool.set("com/linecorp/yuki/live/android/YukiLiveSingletonService", this);
    }

    /**
     * Returns null when nothing is registered for the context, and every caller below treats that
     * as nothing to do.
     */
    private CallbackListener getCallbackListener(long callbackContext) {
        synchronized (callbackListeners) {
            return callbackListeners.get(String.valueOf(callbackContext));
        }
    }

    private ChannelListener getChannelListener(long channelContext) {
        synchronized (channelListeners) {
            return channelListeners.get(String.valueOf(channelContext));
        }
    }

    private DecoderListener getDecoderListener(long channelContext) {
        synchronized (decoderListeners) {
            return decoderListeners.get(String.valueOf(channelContext));
        }
    }

    /**
     * Scans for the first key whose value is this exact instance (identity, not equals) and parses
     * that key back to an int; returns -1 when the listener is not stored.
     */
    private int findDecoderChannelKey(DecoderListener decoderListener) {
        synchronized (decoderListeners) {
            for (Map.Entry<String, DecoderListener> entry : decoderListeners.entrySet()) {
                if(decoderListener == entry.getValue()) {
                    int channelKey = Integer.valueOf(entry.getKey());
                    DebugLog.logDebug(TAG, "[YukiDecoderListener] find listener channelKey:" + channelKey + "  listener:" + decoderListener);
                    return channelKey;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces any listener already stored for the same context.
     */
    public final void registerCallbackListener(long callbackContext, CallbackListener listener) {
        synchronized (callbackListeners) {
            callbackListeners.put(String.valueOf(callbackContext), listener);
        }
    }

    /**
     * Removes the entry only when the stored listener is this same instance, so a late unregister
     * from an earlier owner leaves a newer registration in place. getCallbackListener takes the
     * same monitor again, which is allowed because Java monitors are reentrant.
     */
    public final void unregisterCallbackListener(long callbackContext, CallbackListener listener) {
        synchronized (callbackListeners) {
            if(getCallbackListener(callbackContext) == listener) {
                DebugLog.logDebug(TAG , "[YukiLiveListener] listener is removed: " + callbackContext);
                callbackListeners.remove(String.valueOf(callbackContext));
            } else {
                DebugLog.logDebug(TAG , "[YukiLiveListener] listener removing is skipped: " + callbackContext);
            }
        }
    }

    public final void registerChannelListener(long channelContext, ChannelListener listener) {
        synchronized (channelListeners) {
            channelListeners.put(String.valueOf(channelContext), listener);
        }
    }

    public final void unregisterChannelListener(long channelContext, ChannelListener listener) {
        synchronized (channelListeners) {
            if(getChannelListener(channelContext) == listener) {
                DebugLog.logDebug(TAG, "[YukiLiveListener] channel listener is removed: " + channelContext + "  " + listener + "  listeners size:" + channelListeners.size());
                channelListeners.remove(String.valueOf(channelContext));
            } else {
                DebugLog.logDebug(TAG, "[YukiLiveListener] channel listener removing is skipped: " + channelContext + "  " + listener + "  listeners size:" + channelListeners.size());
            }
        }
    }

    /**
     * Keyed by channel key rather than by context; getAudioDecoder and getVideoDecoder widen their
     * int key to long, which gives the same string.
     */
    public final void registerDecoderListener(long channelKey, DecoderListener listener) {
        synchronized (decoderListeners) {
            decoderListeners.put(String.valueOf(channelKey), listener);
            DebugLog.logDebug(TAG , "[YukiDecoderListener] decoder listener is registered: " + channelKey + "  " + listener + "  listeners size:" + decoderListeners.size());
        }
    }

    public final void unregisterDecoderListener(long channelKey, DecoderListener listener) {
        synchronized (decoderListeners) {
            if(getDecoderListener(channelKey) == listener) {
                DebugLog.logDebug(TAG , "[YukiDecoderListener] decoder listener removed " + channelKey);
                decoderListeners.remove(String.valueOf(channelKey));
            } else {
                DebugLog.logDebug(TAG , "[YukiDecoderListener] decoder listener removing is skipped " + channelKey);
            }
        }
    }

    /**
     * Removes every key mapped to this instance, one per loop pass: each pass finds a key, then
     * deletes it under the lock, until none is found or the map is empty. For example, one
     * listener stored under 3 and 5 takes two passes.
     */
    public final void removeDecoderListeners(DecoderListener listener) {
        int channelKey;
        while (decoderListeners.size() > 0 && (channelKey = findDecoderChannelKey(listener)) >= 0) {
            synchronized (decoderListeners) {
                decoderListeners.remove(String.valueOf(channelKey));
                DebugLog.logDebug(TAG, "[YukiDecoderListener] find decoder listener removed " + channelKey);
            }
        }
    }

    @Keep
    public static YukiLiveSingletonService instance() {
        return instance;
    }

    @Keep
    private void onClosed(long callbackContext, int cause) {
        CallbackListener listener = getCallbackListener(callbackContext);
        if (listener != null) {
            listener.onClosed(cause);
        }
    }

    @Keep
    private void onChannelClosed(long callbackContext, int channelId, int sessionId) {
        // sessionId is logged as the reason and passed on as the listener's second argument.
        DebugLog.logDebug(TAG, "[MultiChannelLog] channel closed: " + callbackContext + ", channelKey: " + channelId + ", reason: " + sessionId);

        ChannelListener listener = getChannelListener(callbackContext);
        if (listener != null) {
            listener.onChannelClosed(channelId, sessionId);
        }
    }

    @Keep
    private void onChannelStarted(long callbackContext, int channelId) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] channel started: " + callbackContext + ", channel: " + channelId);

        ChannelListener channelListener = getChannelListener(callbackContext);
        if (channelListener != null) {
            channelListener.onChannelStarted(channelId);
        }
    }

    @Keep
    private void onChannelCauseError(long callbackContext, int channelId, int errorCode) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] channel error: " + callbackContext + ", channelKey: " + channelId + ", err: " + errorCode);

        ChannelListener channelListener = getChannelListener(callbackContext);
        if (channelListener != null) {
            channelListener.onChannelCauseError(channelId, errorCode);
        }
    }

    @Keep
    private void onChannelStatusChanged(long callbackContext, int channelId, int sessionStatus) {
        // Logs the raw status number together with the name SessionStatus.convert gives it.
        DebugLog.logDebug(TAG, String.format("[MultiChannelLog] channel status changed key(id): %d(%d), status: %s(%d)", 
            channelId, callbackContext, YukiLiveConstants.SessionStatus.convert(sessionStatus), sessionStatus));

        ChannelListener channelListener = getChannelListener(callbackContext);
        if (channelListener != null) {
            channelListener.onChannelStatusChanged(channelId, sessionStatus);
        }
    }

    @Keep
    private void onError(long callbackContext, int errorCode) {
        CallbackListener listener = getCallbackListener(callbackContext);
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Keep
    private void onBufferDurationChanged(long callbackContext, int duration) {
        CallbackListener listener = getCallbackListener(callbackContext);
        if (listener != null) {
            listener.onBufferDurationChanged(duration);
        }
    }

    @Keep
    private void onSessionStatusChanged(long callbackContext, int sessionStatus) {
        CallbackListener listener = getCallbackListener(callbackContext);
        if (listener != null) {
            listener.onSessionStatusChanged(sessionStatus);
        }
    }

    @Keep
    private void onNeedToChangeBitrate(long callbackContext, int currentBitrate, int bitrateHighWaterMark) {
        CallbackListener listener = getCallbackListener(callbackContext);
        if (listener != null) {
            listener.onNeedToChangeBitrate(currentBitrate, bitrateHighWaterMark);
        }
    }

    @Keep
    private void onBaselineConstraintDetected(long callbackContext) {
        DebugLog.logDebug(TAG, "[ConstBaselineDetector] received baseline constraint");
        CallbackListener listener = getCallbackListener(callbackContext);
        if (listener != null) {
            listener.onBaselineConstraintDetected();
        }
    }

    @Keep
    private void onChannelEventPlay(long channelContext, int channelKey) {
        // Play is forwarded as play event 1; onChannelEventStop forwards 2 through the same
        // listener method.
        DebugLog.logDebug(TAG, String.format("[ChannelPlayEvent] channel event play: " + channelKey));
        ChannelListener listener = getChannelListener(channelContext);
        if (listener != null) {
            listener.onChannelPlayEvent(channelKey, 1);
        }
    }

    @Keep
    private void onChannelEventStop(long channelContext, int channelKey) {
        DebugLog.logDebug(TAG, String.format("[ChannelPlayEvent] channel event stop: " + channelKey));
        ChannelListener listener = getChannelListener(channelContext);
        if (listener != null) {
            listener.onChannelPlayEvent(channelKey, 2);
        }
    }

    /**
     * Receives session-wide events for one callback context.
     */
    @Keep
    public interface CallbackListener {

        void onClosed(int cause);

        void onError(int errorCode);

        void onBufferDurationChanged(int bufferDurationMs);

        void onSessionStatusChanged(int sessionStatus);

        void onNeedToChangeBitrate(int currentBitrate, int bitrateHighWaterMark);

        void onBaselineConstraintDetected();

    }

    /**
     * Receives per-channel events; channelId carries the channel number passed in by the callbacks
     * above.
     */
    @Keep
    public interface ChannelListener {

        void onChannelClosed(int channelId, int reson);

        void onChannelStarted(int channelId);

        void onChannelCauseError(int channelId, int errorCode);

        void onChannelStatusChanged(int channelId, int sessionStatus);

        void onChannelPlayEvent(int channelId, int playEvent);

    }

    /**
     * Supplies decoders for a channel key; the service returns whatever it gives, null included.
     */
    @Keep
    public interface DecoderListener {

        BaseAudioDecoder getAudioDecoder(int channelKey);

        BaseVideoDecoder getVideoDecoder(int channelKey);

    }

    /**
     * Asks the listener stored for this channel key and returns its decoder when that is non-null.
     * Otherwise it returns null, which also covers the case where no listener is registered.
     */
    @Keep
    public BaseAudioDecoder getAudioDecoder(int channelKey) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] getAudioDecoder:: " + channelKey);
        DecoderListener decoderListener = getDecoderListener(channelKey);
        if (decoderListener != null) {
            if(decoderListener.getAudioDecoder(channelKey) != null) {
                return decoderListener.getAudioDecoder(channelKey);
            }
        }
        return null;
    }

    /**
     * Same lookup as getAudioDecoder for video, with extra debug logging, also when no decoder is
     * found.
     */
    @Keep
    public BaseVideoDecoder getVideoDecoder(int channelKey) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] getVideoDecoder: " + channelKey);
        DecoderListener decoderListener = getDecoderListener(channelKey);
        if (decoderListener != null) {
            DebugLog.logDebug(TAG, "[YukiLiveListener] getDecoderListener: " + decoderListener);
            if(decoderListener.getVideoDecoder(channelKey) != null) {
                return decoderListener.getVideoDecoder(channelKey);
            }
        }
        DebugLog.logDebug(TAG, "[MultiChannelLog] getVideoDecoder is null: " +  channelKey);
        return null;
    }
}
