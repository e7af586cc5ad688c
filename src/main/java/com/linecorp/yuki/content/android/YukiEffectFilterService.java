/*
 * Exposes effect filter content through a native instance of the STICKER content type. The
 * constructor creates the native handle and registers this object with YukiContentSingletonService
 * for callbacks. Each later call passes that handle to YukiContentNativeService, and release frees
 * it, unregisters it and sets it to 0, so a second release does nothing. Callbacks are logged and,
 * for content info, parsed into YukiStickerInfo. They are then posted to the main looper, so the
 * listener runs on the main thread. initialize calls the native initializer directly with an
 * "EFFECT_FILTER" label.
 */
package com.linecorp.yuki.content.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiStickerInfo;
import com.linecorp.yuki.content.android.util.PrivateKeyHelper;

public final class YukiEffectFilterService implements YukiContentSingletonService.ContentCallback {
    private static final String TAG = "YukiEffectFilterService";

    /**
     * 0 means no native instance; it is set in the constructor and cleared by release, after which
     * the methods pass 0 to native code.
     */
    private long nativeHandle = 0;
    private EffectFilterServiceEventListener listener;
    /**
     * Created lazily by getHandler and bound to the main looper.
     */
    private Handler handler;

    public YukiEffectFilterService() {
        nativeHandle = YukiContentNativeService.getInstance().createInstance(ContentService.ContentType2.STICKER);
        YukiContentSingletonService.instance().registerService(nativeHandle, this);
    }

    @Override
    public final void finalize() {
        release();
    }

    @Keep
    public final void release() {
        if (nativeHandle == 0) {
            return;
        }
        // The native instance is released before unregistering, and the handle is zeroed last, so
        // a repeated call, for example from finalize, returns at the check above.
        YukiContentNativeService.getInstance().releaseInstance(ContentService.ContentType2.STICKER, nativeHandle);
        YukiContentSingletonService.instance().unregisterService(nativeHandle);
        nativeHandle = 0;
    }

    @Keep
    public final void setEffectFilterServiceEventListener(EffectFilterServiceEventListener listener) {
        this.listener = listener;
    }

    @Keep
    public final void initialize(String serviceKey, Context context) {
        // Skips the shared initialize wrapper so it can pass "EFFECT_FILTER" as the last argument;
        // the private key still comes from PrivateKeyHelper.
        YukiContentNativeService.getInstance().initialize_native(ContentService.ContentType2.STICKER.typeCode, this.nativeHandle, serviceKey, PrivateKeyHelper.getOrCreateKey(context), "EFFECT_FILTER");
    }

    @Keep
    public final void setContentCMS(ContentService contentCMS) {
        // The ContentService code is passed as the native service type.
        YukiContentNativeService.getInstance().setServiceType(ContentService.ContentType2.STICKER, this.nativeHandle, contentCMS.code);
    }

    @Keep
    public final void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(ContentService.ContentType2.STICKER, this.nativeHandle, countryCode);
    }

    @Keep
    public final boolean requestEffectFilterInfoAsync() {
        return YukiContentNativeService.getInstance().requestContentInfoAsync(ContentService.ContentType2.STICKER, this.nativeHandle);
    }

    @Keep
    public final boolean downloadEffectFilterAsync(int effectId) {
        boolean result = YukiContentNativeService.getInstance().downloadContentAsync2(ContentService.ContentType2.STICKER, this.nativeHandle, effectId);
        DebugLog.logDebug(TAG, "downloadEffectFilterAsync(effect: " + effectId + "): " + result);
        return result;
    }

    @Keep
    public final void cancelDownload(int effectId) {
        YukiContentNativeService.getInstance().cancelDownload(ContentService.ContentType2.STICKER, this.nativeHandle, effectId);
    }

    @Keep
    public final boolean isEffectFilterDownloaded(int effectId) {
        return YukiContentNativeService.getInstance().isContentDownloaded(ContentService.ContentType2.STICKER, this.nativeHandle, effectId);
    }

    @Keep
    public final YukiStickerInfo getCachedEffectFilterInfo() {
        final String effectJSON = YukiContentNativeService.getInstance().getCachedStickerInfo(ContentService.ContentType2.STICKER, this.nativeHandle);
        // Parses the cached JSON from the native instance into a YukiStickerInfo.
        return YukiStickerInfo.fromJson(effectJSON);
    }

    @Keep
    public final static String buildEffectFilterPath(YukiSticker effect) {
        // Static and handle-free; the sticker's modified date is cast to int before it reaches
        // native code.
        String path = YukiContentNativeService.getInstance().buildContentPath2(ContentService.ContentType2.STICKER, effect.getServiceType(), effect.getStickerId(), (int) effect.getModifiedDate());
        DebugLog.logDebug(TAG, "buildEffectFilterPath(effect: " + effect.getStickerId() + "): " + path);
        return path;
    }

    @Keep
    public final boolean removeEffectFilter(int effectId) {
        DebugLog.logDebug(TAG, "removeEffectFilter called, id:" + effectId);
        return YukiContentNativeService.getInstance().removeContent(ContentService.ContentType2.STICKER, this.nativeHandle, effectId);
    }

    @Keep
    public final boolean clearAll() {
        DebugLog.logDebug(TAG, "clearAll called");
        return YukiContentNativeService.getInstance().clearAll(ContentService.ContentType2.STICKER, this.nativeHandle);
    }

    @Keep
    public final void useLocalCache(boolean useCache) {
        YukiContentNativeService.getInstance().useLocalCache(ContentService.ContentType2.STICKER, this.nativeHandle, useCache);
    }

    @Keep
    public final void setIntervalToPreventRequest(int interval) {
        YukiContentNativeService.getInstance().setIntervalToPreventRequest(ContentService.ContentType2.STICKER, this.nativeHandle, interval);
    }

    @Keep
    public final void enableContentPublishLevel(boolean APIEnableContentPublishLevel) {
        YukiContentNativeService.getInstance().enableContentPublishLevel(ContentService.ContentType2.STICKER, this.nativeHandle, APIEnableContentPublishLevel);
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    @Keep
    public final void onResponseContentInfo(final int code, String responseJSON) {
        DebugLog.logDebug(TAG, "onResponseContentInfo code:" + code);
        final YukiStickerInfo info = YukiStickerInfo.fromJson(responseJSON);

        // An unparsed response, or one with no categories, is logged in full, but the listener is
        // still notified below with the possibly null info.
        if(info == null || info.getCategories() == null || info.getCategories().size() == 0)
        {
            DebugLog.logDebug(TAG, "onResponseContentInfo response:" + responseJSON);
        }

        // The listener is checked twice: here to avoid posting when none is set, and again inside
        // run because it may be cleared before the posted task runs.
        if (this.listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResponseEffectFilterInfo(code, info);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadEnded(final int effectId, final int code, final String url) {
        DebugLog.logDebug(TAG, "onDownloadEnded effectId:" + effectId + " code:" + code + " url:" + url);
        if (this.listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEffectFilterDownloadEnded(effectId, code, url);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadProgress(final int effectId, final int progress, final String url) {
        // Unlike the end event, progress is not logged, and each event is posted to the main
        // thread separately.
        if (this.listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEffectFilterDownloadProgress(effectId, progress, url);
                    }
                }
            });
        }
    }

    @Keep
    public interface EffectFilterServiceEventListener {
        void onResponseEffectFilterInfo(int code, YukiStickerInfo info);
        void onEffectFilterDownloadEnded(int effectFilterId, int code, String message);
        void onEffectFilterDownloadProgress(int effectFilterId, int progress, String message);
    }
}
