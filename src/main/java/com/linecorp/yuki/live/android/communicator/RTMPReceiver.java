/*
 * Wraps a native RTMP receiving instance whose handle is created from a server port and a
 * connection timeout, stored in nativeHandle, and passed into most native calls. Receiving is
 * organized per channel. startReceiving opens a channel by channelId, and stop, restart and the
 * rate, round-trip, transfer and first-frame queries take that same id. Before starting, the
 * stream URL is split at its last slash into a server URL and a stream name for native code.
 * Channel listeners are registered with YukiLiveSingletonService under the handle, and player log
 * events are flattened from a map into parallel key and value arrays.
 */
package com.linecorp.yuki.live.android.communicator;

import android.util.Pair;

import com.linecorp.yuki.live.android.YukiLiveSingletonService;
import com.linecorp.yuki.live.android.model.BroadcastInfo;

import java.util.Map;

public class RTMPReceiver {

    // JNIを通した内部でユニークに持っているインスタンスのpointer
    public long nativeHandle = 0;

    // コンストラクタ
    public final void createInstance(int srvPort, int connTimeoutMsec) {
        // Only the port and the timeout go into the native instance, and there is no separate
        // initialize step as in RTMPBroadcaster. Every later call needs the returned handle.
        nativeHandle = createInstance_native(srvPort, connTimeoutMsec);
    }

    public final void release() {
        releaseInstance_native(nativeHandle);
    }

    public final void startReceiving(int channelId, BroadcastInfo info, int thrLow, int thrMid, int thrHigh,
        int sttThr, boolean randomChasing, int seed) {
        // URLを最後の"/"でサーバーURLとstreamNameに分けてnativeに渡す
        final Pair<String, String> u = splitUrl(info.getUrl());
        // thrLow, thrMid, thrHigh, sttThr, randomChasing and seed are forwarded unchanged; only
        // the URL is reshaped.
        startReceiving_native(nativeHandle, channelId, u.first, u.second, thrLow, thrMid, thrHigh, sttThr, randomChasing, seed);
    }

    private static Pair<String, String> splitUrl(String url) {
        // Splits at the last slash, so "a/b/c" gives "a/b" and "c". A URL that ends in a slash
        // gives an empty stream name.
        final int index = url.lastIndexOf("/");
        // With no slash there is nothing to split, and null is returned instead of a pair.
        if (index < 0) {
            return null;
        }
        return new Pair<>(url.substring(0, index), url.substring(index+1));
    }

    public final void stopReceiving(int channelId) {
        stopReceiving_native(nativeHandle, channelId);
    }

    public final boolean restartReceiving(int channelId) {
        return restartReceiving_native(nativeHandle, channelId);
    }

    public final int getChannelReceivingRate(int channelId) {
        return getChannelReceivingRate_native(nativeHandle, channelId);
    }

    public final int getRoundTripTime(int channelId) {
        return getRoundTripTime_native(nativeHandle, channelId);
    }

    public final int generateChannelKey() {
        return generateChannelKey_native(nativeHandle);
    }

    public final int getAccumulatedTransfer(int channelId) {
        return getAccumulatedTransfer_native(nativeHandle, channelId);
    }

    public final int getFirstVideoTime(int channelId) {
        return getFirstVideoTime_native(nativeHandle, channelId);
    }

    public final int getFirstAudioTime(int channelId) {
        return getFirstAudioTime_native(nativeHandle, channelId);
    }

    public final void addChannelListener(YukiLiveSingletonService.ChannelListener listener) {
        // Registered in the singleton service under nativeHandle, so removal has to happen while
        // the handle still has the same value.
        YukiLiveSingletonService.instance().registerChannelListener(nativeHandle, listener);
    }

    public final void removeChannelListener(YukiLiveSingletonService.ChannelListener listener) {
        YukiLiveSingletonService.instance().unregisterChannelListener(nativeHandle, listener);
    }

    public final void writePlayerLog(String eventType, Map<String, String> map) {
        // A null event type or an empty map writes nothing.
        if (eventType == null || map.size() <= 0) return;

        final String[] keys = new String[map.size()];
        final String[] values = new String[map.size()];
        int index = 0;
        // keys and values are filled in one pass, so position i in both arrays always comes from
        // the same entry, which keeps each pair matched across the native call.
        for (Map.Entry<String,String> entry: map.entrySet()) {
            keys[index] = entry.getKey();
            values[index] = entry.getValue();
            ++index;
        }
        // This native call takes no handle, so the log write is not tied to this receiver's
        // instance.
        writePlayerLog_native(eventType, keys, values);
    }

    //////////////////////////////
    // JNI 外部API
    //////////////////////////////
    private native long createInstance_native(int srvPort, int connectTimeoutMsec);
    private native void releaseInstance_native(long handle);
    private native void startReceiving_native(long handle, int channelId, String srvUrl, String streamName, int thrLow, int thrMid, int thrHigh, int sttThr, boolean randomChasing, int seed);
    private native void stopReceiving_native(long handle, int channelId);
    private native boolean restartReceiving_native(long handle, int channelId);
    private native int getChannelReceivingRate_native(long handle, int channelId);
    private native int getRoundTripTime_native(long handle, int channelId);
    private native int generateChannelKey_native(long handle);
    private native int getAccumulatedTransfer_native(long handle, int channelId);
    private native int getFirstVideoTime_native(long handle, int channelId);
    private native int getFirstAudioTime_native(long handle, int channelId);
    /**
     * These public natives have no Java wrapper. setUrl_native, initializeLog_native and
     * finalizeLog_native take no handle at all.
     */
    public native void setUrl_native(String srvUrl, String broadcastKey);
    public native boolean getAsyncMode_native(long handle, int channelId);
    public native void setExtraLog_native(long handle, String eventType, String json);
    public native void clearExtraLog_native(long handle, String eventType);
    public native void initializeLog_native(String outPath);
    public native void finalizeLog_native(String outPath);
    private native void writePlayerLog_native(String eventType, String[] keys, String[] values);
}
