/*
 * Sticker-type content client for effect filters: the constructor creates a native handle and
 * registers this object with YukiContentSingletonService, so native callbacks for that handle
 * arrive in the three callback methods below. Each public call forwards to
 * YukiContentNativeService with the STICKER type and this handle. Callbacks are re-posted to a
 * lazily created main-looper Handler and delivered to whatever listener is set when they run.
 * release frees the handle and stops routing, and finalize calls it as a fallback.
 */
package com.linecorp.yuki.effect.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.sticker.YukiSticker;
import com.linecorp.yuki.effect.android.sticker.YukiStickerInfo;
import com.linecorp.yuki.effect.android.util.ContextHelper;

public final class YukiEffectFilterService implements YukiContentSingletonService.ContentListener
{
    private static final String tag = YukiEffectFilterService.class.getSimpleName();

    /*
     * The listener interface for receiving effect filter callbacks.
     * It becomes effective when passed to setEffectFilterServiceEventListener.
     * Callbacks are delivered on the main thread.
     */
    @Keep
    public interface EffectFilterServiceEventListener {
        void onResponseEffectFilterInfo(int code, YukiStickerInfo effectFilterInfo);
        void onEffectFilterDownloadProgress(int effectId, int percentageCompleted, String effectPath);
        void onEffectFilterDownloadEnded(int effectId, int errCode, String effectPath);
    }

    private Handler handler;
    private long contentHandle = 0;

    YukiEffectFilterService() {
        // The handle doubles as the routing key in the singleton's listener map.
        contentHandle = YukiContentNativeService.getInstance().createInstance(ContentCMS.ContentType.STICKER);
        YukiContentSingletonService.instance().registerListener(contentHandle, this);
    }

    @Override
    public final void finalize() {
        // A release() called explicitly and then again by the finalizer does nothing the second
        // time, because the handle is cleared after the first release.
        release();
    }

    @Keep
    public final void release() {
        // After release, other methods still pass a zero handle to native code; only release
        // itself checks it.
        if (contentHandle == 0) {
            return;
        }
        // Native release swallows its errors, so unregistering and clearing the handle always
        // follow it.
        YukiContentNativeService.getInstance().releaseInstance(ContentCMS.ContentType.STICKER, contentHandle);
        YukiContentSingletonService.instance().unregisterListener(contentHandle);
        contentHandle = 0;
    }

    @Keep
    public final void setEffectFilterServiceEventListener(EffectFilterServiceEventListener listener) {
        this.listener = listener;
    }

    @Keep
    public final void initialize(String apiKey, Context context) {
        // Calls initialize_native directly rather than the wrapper so it can pass "EFFECT_FILTER"
        // as the service name instead of an empty one.
        YukiContentNativeService.getInstance().initialize_native(
                ContentCMS.ContentType.STICKER.code,
                contentHandle,
                apiKey,
                ContextHelper.getAppInfo(context),
                "EFFECT_FILTER"
        );
    }

    @Keep
    public final void setContentCMS(ContentCMS contentCMS) {
        YukiContentNativeService.getInstance().setServiceType(ContentCMS.ContentType.STICKER, contentHandle, contentCMS.serviceType);
    }

    @Keep
    public final void setPreferredCountryCode(String abbrevCountryOfResidence) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(ContentCMS.ContentType.STICKER, contentHandle, abbrevCountryOfResidence);
    }

    @Keep
    public final boolean requestEffectFilterInfoAsync() {
        return YukiContentNativeService.getInstance().requestContentInfoAsync(ContentCMS.ContentType.STICKER, contentHandle);
    }

    @Keep
    public final boolean downloadEffectFilterAsync(int effectId) {
        // Native errors propagate here, unlike requestEffectFilterInfoAsync, which returns false
        // on error.
        boolean result = YukiContentNativeService.getInstance().downloadContentAsync(ContentCMS.ContentType.STICKER, contentHandle, effectId);
        YukiLogger.log(tag, "downloadEffectFilterAsync(effect: "+ effectId +"): " + result);
        return result;
    }

    @Keep
    public final void cancelDownload(int effectId) {
        YukiContentNativeService.getInstance().cancelDownload(ContentCMS.ContentType.STICKER, contentHandle, effectId);
    }

    @Keep
    public final boolean isEffectFilterDownloaded(int effectId) {
        // A native error reads as false here, since the wrapper catches it.
        return YukiContentNativeService.getInstance().isContentDownloaded(ContentCMS.ContentType.STICKER, contentHandle, effectId);
    }

    @Keep
    public final YukiStickerInfo getCachedEffectFilterInfo() {
        // The cached string goes through YukiStickerInfo.fromJson, the same parser used for fresh
        // responses in onResponseContentInfo.
        return YukiStickerInfo.fromJson(YukiContentNativeService.getInstance().getCachedStickerInfo(ContentCMS.ContentType.STICKER, contentHandle));
    }

    /**
     * Static because the path needs no handle, only the sticker's service type, id and modified
     * date, the last cast to int.
     */
    @Keep
    public static String buildEffectFilterPath(YukiSticker effectFilter) {
        String path = YukiContentNativeService.getInstance().buildContentPath(
                ContentCMS.ContentType.STICKER,
                effectFilter.getServiceType(),
                effectFilter.getStickerId(),
                (int) effectFilter.getModifiedDate()
        );
        YukiLogger.log(tag, "buildEffectFilterPath(effect: "+ effectFilter.getStickerId() +"): " + path);
        return path;
    }

    @Keep
    public final boolean removeEffectFilter(int effectId) {
        YukiLogger.log(tag, "removeEffectFilter called, id:" + effectId);
        // Logged before the call, so the request is recorded even if native code throws.
        return YukiContentNativeService.getInstance().removeContent(ContentCMS.ContentType.STICKER, contentHandle, effectId);
    }

    @Keep
    public final boolean clearAll() {
        YukiLogger.log(tag, "clearAll called");
        return YukiContentNativeService.getInstance().clearAll(ContentCMS.ContentType.STICKER, contentHandle);
    }

    @Keep
    public final void useLocalCache(boolean useLocalCache) {
        YukiContentNativeService.getInstance().useLocalCache(ContentCMS.ContentType.STICKER, contentHandle, useLocalCache);
    }

    @Keep
    public final void setIntervalToPreventRequest(int minutes) {
        YukiContentNativeService.getInstance().setIntervalToPreventRequest(ContentCMS.ContentType.STICKER, contentHandle, minutes);
    }

    @Keep
    public final void enableContentPublishLevel(boolean enable) {
        YukiContentNativeService.getInstance().enableContentPublishLevel(ContentCMS.ContentType.STICKER, contentHandle, enable);
    }

    /**
     * Read both when a callback arrives and again inside the posted task, so setting it to null in
     * between stops delivery.
     */
    private EffectFilterServiceEventListener listener;

    private Handler getHandler() {
        // Created on the first callback rather than in the constructor; posts to one looper run in
        // the order they were made.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }


    //Called through YukiContentSingletonService
    @Override
    @Keep
    public final void onResponseContentInfo(final int code, final String response) {
        YukiLogger.log(tag, "onResponseContentInfo code:" + code);

        // Parsing happens on the calling thread before posting, so the main thread receives an
        // already-built object, which may be null.
        final YukiStickerInfo effectFilterInfo = YukiStickerInfo.fromJson(response);

        // The raw response is logged only when parsing yields nothing or no categories, e.g. an
        // empty categories list.
        if ( effectFilterInfo == null || effectFilterInfo.getCategories() == null || effectFilterInfo.getCategories().size() == 0) {
            YukiLogger.log(tag, "onResponseContentInfo response:" + response);
        }

        // With no listener set on arrival, the callback is discarded, not queued for a listener
        // set later.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResponseEffectFilterInfo(code, effectFilterInfo);
                    }
                }
            });
        }
    }

    //Called through YukiContentSingletonService
    @Override
    @Keep
    public final void onContentDownloadEnded(final int id, final int errCode, final String path) {
        YukiLogger.log(tag, "onDownloadEnded effectId:"+ id +" code:"+errCode+" url:"+path);
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEffectFilterDownloadEnded(id, errCode, path);
                    }
                }
            });
        }
    }

    //Called through YukiContentSingletonService
    @Override
    @Keep
    public final void onContentDownloadProgress(final int id, final int percentageCompleted, final String url) {
        // Progress updates are posted without logging, unlike the other two callbacks.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEffectFilterDownloadProgress(id, percentageCompleted, url);
                    }
                }
            });
        }
    }
}
