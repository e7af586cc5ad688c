/*
 * Exposes makeup content through a native instance of the MAKEUP content type. The constructor
 * creates the handle and registers this object for callbacks from YukiContentSingletonService.
 * Each later call passes the handle to YukiContentNativeService, and release frees and unregisters
 * it, then zeroes it so a repeated release returns early. Content info responses are parsed into
 * YukiMakeupInfo; every event is then posted to the main looper so the listener runs on the main
 * thread.
 */
package com.linecorp.yuki.content.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.makeup.YukiMakeup;
import com.linecorp.yuki.content.android.makeup.YukiMakeupInfo;

public class YukiMakeupService implements YukiContentSingletonService.ContentCallback {
    private final String TAG = "YukiMakeupService";
    /**
     * 0 means no native instance; it is set in the constructor and cleared by release.
     */
    private long nativeHandle = 0;
    Handler handler;

    public YukiMakeupService() {
        nativeHandle = YukiContentNativeService.getInstance().createInstance(ContentService.ContentType2.MAKEUP);
        YukiContentSingletonService.instance().registerService(nativeHandle, this);
    }

    @Override
    public void finalize() {
        release();
    }

    @Keep
    public void initialize(String serviceKey, Context context) {
        // Uses the shared wrapper, which fetches the private key and passes an empty string as the
        // native initializer's last argument.
        YukiContentNativeService.getInstance().initialize(ContentService.ContentType2.MAKEUP, this.nativeHandle, serviceKey, context);
    }

    @Keep
    public void setContentCMS(ContentService contentCMS) {
        YukiContentNativeService.getInstance().setServiceType(ContentService.ContentType2.MAKEUP, this.nativeHandle, contentCMS.code);
    }

    @Keep
    public void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(ContentService.ContentType2.MAKEUP, this.nativeHandle, countryCode);
    }

    @Keep
    public void release() {
        if (nativeHandle == 0) {
            return;
        }
        // The native instance is released before unregistering, and the handle is zeroed last so
        // the check above stops repeated calls.
        YukiContentNativeService.getInstance().releaseInstance(ContentService.ContentType2.MAKEUP, nativeHandle);
        YukiContentSingletonService.instance().unregisterService(nativeHandle);
        nativeHandle = 0;
    }

    private MakeupServiceEventListener listener;

    @Keep
    public void setMakeupServiceEventListener(MakeupServiceEventListener listener) {
        this.listener = listener;
    }

    @Keep
    public boolean requestMakeupInfoAsync() {
        DebugLog.logDebug(TAG, "requestMakeupInfoAsync(+)");
        boolean result = YukiContentNativeService.getInstance().requestContentInfoAsync(ContentService.ContentType2.MAKEUP, this.nativeHandle);
        DebugLog.logDebug(TAG, "requestMakeupInfoAsync(-): " + result);
        return result;
    }

    @Keep
    public boolean downloadMakeupAsync(int makeupId) {
        boolean result = YukiContentNativeService.getInstance().downloadContentAsync2(ContentService.ContentType2.MAKEUP, this.nativeHandle, makeupId);
        DebugLog.logDebug(TAG, "downloadMakeupAsync(makeupId: " + makeupId + "): " + result);
        return result;
    }

    @Keep
    public boolean isMakeupDownloaded(int makeupId) {
        return YukiContentNativeService.getInstance().isContentDownloaded(ContentService.ContentType2.MAKEUP, nativeHandle, makeupId);
    }

    @Keep
    public static String buildMakeupPath(YukiMakeup makeup) {
        // Static and handle-free; the modified date is cast to int before the path is built
        // natively.
        return YukiContentNativeService.getInstance().buildContentPath2(ContentService.ContentType2.MAKEUP, makeup.getServiceType(), makeup.getId(), (int) makeup.getModifiedDate());
    }

    /**
     * Creates the main-looper handler lazily on first use.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    @Keep
    public void onResponseContentInfo(final int code, final String responseJSON) {
        DebugLog.logDebug(TAG, "onResponseMakeupInfo code:" + code);
        // An empty response skips parsing and leaves info null; the listener is still notified
        // with that null below.
        final YukiMakeupInfo info = !responseJSON.isEmpty() ? YukiMakeupInfo.fromJson(responseJSON) : null;
        if(info == null || info.getCategories() == null || info.getCategories().size() == 0) {
            DebugLog.logDebug(TAG, "onResponseMakeupInfo code:" + code + " response:" + responseJSON);
        }

        // The listener is checked again inside run because it may be cleared between posting and
        // running.
        if (this.listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMakeupResponseInfo(code, info);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public void onContentDownloadEnded(final int makeupId, final int code, final String url) {
        // Values are forwarded unchanged; the second and third arrive from the singleton as
        // totalProgress and cachePath.
        DebugLog.logDebug(TAG, "onDownloadEnded makeupId:" + makeupId + " code:" + code + " url:" + url);
        if (this.listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMakeupDownloadEnded(makeupId, code, url);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public void onContentDownloadProgress(final int makeupId, final int progress, final String url) {
        // Progress events are not logged before posting, unlike the end event.
        if (this.listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMakeupDownloadProgress(makeupId, progress, url);
                    }
                }
            });
        }
    }

    @Keep
    public interface MakeupServiceEventListener {
        void onMakeupResponseInfo(int code, YukiMakeupInfo pac);
        void onMakeupDownloadEnded(int makeupId, int code, String message);
        void onMakeupDownloadProgress(int makeupId, int progress, String message);
    }
}
