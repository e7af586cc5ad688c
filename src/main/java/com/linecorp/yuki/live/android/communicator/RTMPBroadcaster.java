/*
 * Wraps a native RTMP broadcasting instance behind Java methods, each of which forwards to a
 * native call together with the handle stored in nativeHandle. createInstance must run first to
 * obtain and initialize that handle. release tears it down by finalizing and then releasing it,
 * and every call in between shares that one handle. BroadcastInfo and EncoderPreset are turned
 * into JSON strings with JsonHelper before they cross into native code, while status queries
 * return the native results unchanged. Callback listeners are not held here; they are registered
 * with YukiLiveSingletonService under the same handle.
 */
package com.linecorp.yuki.live.android.communicator;

import com.linecorp.yuki.content.android.util.JsonHelper;
import com.linecorp.yuki.live.android.YukiLiveSingletonService;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.EncoderPreset;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class RTMPBroadcaster {

    // JNIを通した内部でユニークに持っているインスタンスのpointer
    public long nativeHandle = 0;

    //////////////////////////////
    // コンストラクタ系
    //////////////////////////////
    public final void createInstance() {
        // The handle is zero until this runs, so every other method depends on createInstance
        // having been called first. The new instance is initialized straight away, before any
        // other method can use it.
        nativeHandle = createInstance_native();
        initialize_native(nativeHandle);
    }

    public final void release() {
        // Finalization runs before the instance is released, the reverse of the
        // create-then-initialize order in createInstance.
        finalize_native(nativeHandle);
        releaseInstance_native(nativeHandle);
    }

    //////////////////////////////
    // ライブ中のコントロール
    //////////////////////////////
    public final void startBroadcast(BroadcastInfo info) {
        // The native side receives the broadcast settings only as this JSON string, not as the
        // BroadcastInfo object.
        final String json = JsonHelper.toJson(info);
        startBroadcast_native(nativeHandle, json);
    }

    public final void stopBroadcast() {
        stopBroadcast_native(nativeHandle);
    }

    public final void clearExtraLogKey(String key) {
        clearExtraLogKey_native(nativeHandle, key);
    }

    public final void updateEncoderPreset(EncoderPreset preset) {
        // As in startBroadcast, the preset crosses into native code as JSON.
        final String json = JsonHelper.toJson(preset);
        updateEncoderPreset_native(nativeHandle, json);
    }

    public final void pauseBroadcast() {
        pauseBroadcast_native(nativeHandle);
    }

    public final void resumeBroadcast() {
        resumeBroadcast_native(nativeHandle);
    }

    public final void addCallbackListener(YukiLiveSingletonService.CallbackListener listener) {
        // Listeners are stored in the singleton service keyed by nativeHandle, so one added before
        // createInstance is registered under handle zero. removeCallbackListener must see the same
        // handle to find the listener again.
        YukiLiveSingletonService.instance().registerCallbackListener(nativeHandle, listener);
    }

    public final void removeCallbackListener(YukiLiveSingletonService.CallbackListener listener) {
        YukiLiveSingletonService.instance().unregisterCallbackListener(nativeHandle, listener);
    }

    public final void setExtraLog(String log) {
        setExtraLog_native(nativeHandle, log);
    }

    public final void setExtraLogKey(String key, String value) {
        // Wraps the pair in a one-entry JSON object, so key "k" and value "v" become {"k":"v"}. It
        // is then sent through setExtraLog, so it takes the same native path as a full log object.
        final String json = buildJsonPair(key, value);
        setExtraLog(json);
    }

    public final void clearExtraLog() {
        clearExtraLog_native(nativeHandle);
    }

    public final boolean isBroadcastingOnAir() {
        return isBroadcastingOnAir_native(nativeHandle);
    }

    public final boolean isBroadcastPaused() {
        return isBroadcastPaused_native(nativeHandle);
    }

    public final boolean isAdaptiveBitrateControlEnabled() {
        return isAdaptiveBitrateControlEnabled_native(nativeHandle);
    }

    public final void enableAdaptiveBitrateControl(boolean enable, int maxBitrate) {
        // maxBitrate is passed unchanged as the native maxBitrateBps argument, and it is sent
        // whether enable is true or false.
        enableAdaptiveBitrateControl_native(nativeHandle, enable, maxBitrate);
    }

    public final int getTransferRate() {
        return getTransferRate_native(nativeHandle);
    }

    public final int getTransferGauge() {
        return getTransferGauge_native(nativeHandle);
    }

    public final void sendEncodedData(boolean isVideoDataType, ByteBuffer dataBuffer, int bufferSize, int miscInfo, long timestampMs, long clockBaseMs) {
        // All arguments are forwarded untouched. bufferSize travels separately from dataBuffer, so
        // the byte count the native side uses comes from the caller.
        sendEncodedData_native(nativeHandle, isVideoDataType, dataBuffer, bufferSize, miscInfo, timestampMs, clockBaseMs);
    }

    private static String buildJsonPair(String key, String value) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (Exception e) {
            return "";
        }
        return obj.toString();
    }

    //////////////////////////////
    // JNI 外部API
    //////////////////////////////
    private native long createInstance_native();
    private native void initialize_native(long handle);
    private native void finalize_native(long handle);
    private native void releaseInstance_native(long handle);
    private native void startBroadcast_native(long handle, String jsonData);
    private native void stopBroadcast_native(long handle);
    /**
     * Unlike most natives here, this one is public and has no Java wrapper, so callers must pass
     * the handle themselves.
     */
    public native String getBroadcastStreamKey_native(long handle);
    private native void setExtraLog_native(long handle, String jsonText);
    private native void clearExtraLog_native(long handle);
    private native void clearExtraLogKey_native(long handle, String key);
    private native boolean isBroadcastingOnAir_native(long handle);
    private native boolean isBroadcastPaused_native(long handle);
    private native void pauseBroadcast_native(long handle);
    private native void resumeBroadcast_native(long handle);
    private native boolean isAdaptiveBitrateControlEnabled_native(long handle);
    private native void enableAdaptiveBitrateControl_native(long handle, boolean enable, int maxBitrateBps);
    private native int getTransferRate_native(long handle);
    private native int getTransferGauge_native(long handle);
    private native void updateEncoderPreset_native(long handle, String json);
    private native void sendEncodedData_native(long handle, boolean isVideoDataType, ByteBuffer dataBuffer, int bufferSize, int miscInfo, long timestampMs, long clockBaseMs);
}
