/*
 * Wraps one native content service instance of the makeup type and passes its results to an app
 * listener. The constructor creates the native instance and registers this object under the
 * returned id with YukiContentSingletonService, which is how native info, download-end and
 * progress callbacks reach it; release undoes both steps. Every other method forwards to
 * YukiContentNativeService with the makeup type and that id. Callbacks are posted to the main
 * thread before the listener sees them.
 */
package com.linecorp.yuki.effect.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.makeup.YukiMakeup;
import com.linecorp.yuki.effect.android.makeup.YukiMakeupInfo;

public class YukiMakeupService implements YukiContentSingletonService.ContentCallback {
    private final String tag = "YukiMakeupService";

    /**
     * Package-private so instances come from YukiServiceFactory; the id is obtained before
     * registering because the registry is keyed by it.
     */
    YukiMakeupService() {
        this.serviceId = YukiContentNativeService.getInstance().createNativeService(YukiHostApp.ContentType2.MAKEUP);
        YukiContentSingletonService.instance().register(this.serviceId, this);
    }

    @Override
    public void finalize() {
        // Runs release when the object is collected, so the native instance and the registry entry
        // are freed even if the owner never calls release.
        release();
    }

    @Keep
    public void initialize(String documentPath, Context context) {
        YukiContentNativeService.getInstance().initializeService(YukiHostApp.ContentType2.MAKEUP, serviceId, documentPath, context);
    }

    @Keep
    public void setContentCMS(YukiHostApp cms) {
        YukiContentNativeService.getInstance().setContentCms(YukiHostApp.ContentType2.MAKEUP, serviceId, cms.serviceCode);
    }

    @Keep
    public void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(YukiHostApp.ContentType2.MAKEUP, serviceId, countryCode);
    }

    @Keep
    public void release() {
        // The native instance is released before the registry entry is removed; serviceId keeps
        // its old value afterwards.
        YukiContentNativeService.getInstance().releaseService(YukiHostApp.ContentType2.MAKEUP, serviceId);
        YukiContentSingletonService.instance().unregister(this.serviceId);
    }

    @Keep
    public interface MakeupServiceEventListener {
        void onMakeupResponseInfo(int code, YukiMakeupInfo makeupInfo);

        void onMakeupDownloadEnded(int makeupId, int code, String makeupDirPath);

        void onMakeupDownloadProgress(int makeupId, int progress, String makeupDirPath);
    }

    @Keep
    public void setMakeupServiceEventListener(MakeupServiceEventListener listener) {
        // Only one listener is kept; passing null also stops callbacks that are already posted,
        // because each posted task reads this field again when it runs.
        this.listener = listener;
    }

    @Keep
    public boolean requestMakeupInfoAsync() {
        YukiLog2.debug(tag, "requestMakeupInfoAsync(+)");
        boolean success = YukiContentNativeService.getInstance().requestContentInfoAsync(YukiHostApp.ContentType2.MAKEUP, serviceId);
        YukiLog2.debug(tag, "requestMakeupInfoAsync(-): " + success);
        return success;
    }

    @Keep
    public boolean downloadMakeupAsync(int makeupId) {
        boolean success = YukiContentNativeService.getInstance().downloadContentAsync(YukiHostApp.ContentType2.MAKEUP, serviceId, makeupId);
        YukiLog2.debug(tag, "downloadMakeupAsync(makeupId: " + makeupId + "): " + success);
        return success;
    }

    @Keep
    public boolean isMakeupDownloaded(int makeupId) {
        return YukiContentNativeService.getInstance().isContentDownloaded(YukiHostApp.ContentType2.MAKEUP, serviceId, makeupId);
    }

    @Keep
    public static String buildMakeupPath(YukiMakeup makeup) {
        // Static, so it needs no service instance; the path comes from the makeup's service type,
        // id and modified date, and the cast narrows the date to int.
        return YukiContentNativeService.getInstance().buildContentPath(YukiHostApp.ContentType2.MAKEUP, makeup.getServiceType(), makeup.getId(), (int) makeup.getModifiedDate());
    }

    /**
     * Created lazily and bound to the main looper, so listener methods always run on the main
     * thread whichever thread delivers the callback.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    @Override
    @Keep
    public void onResponseContentInfo(final int code, String json) {
        YukiLog2.debug(tag, "onResponseMakeupInfo code:" + code);
        // An empty string gives a null info that is still passed to the listener; json must not be
        // null, because isEmpty is called on it.
        final YukiMakeupInfo makeupInfo = !json.isEmpty() ? YukiMakeupInfo.fromJson(json) : null;

        // Logs the raw response when nothing usable was parsed: a null info, or null or empty
        // categories.
        if (makeupInfo == null || makeupInfo.getCategories() == null || makeupInfo.getCategories().size() == 0) {
            YukiLog2.debug(tag, "onResponseMakeupInfo code:" + code + " response:" + json);
        }

        // Skips posting when no listener is set; the second check inside run covers a listener
        // cleared between the post and its execution.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMakeupResponseInfo(code, makeupInfo);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public void onContentDownloadEnded(final int makeupId, final int code, final String makeupDirPath) {
        YukiLog2.debug(tag, "onDownloadEnded makeupId:" + makeupId + " code:" + code + " url:" + makeupDirPath);

        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMakeupDownloadEnded(makeupId, code, makeupDirPath);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public void onContentDownloadProgress(final int makeupId, final int progress, final String makeupDirPath) {
        // Same main-thread relay as the two callbacks above, but without a log line.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMakeupDownloadProgress(makeupId, progress, makeupDirPath);
                    }
                }
            });
        }
    }

    private MakeupServiceEventListener listener;
    /**
     * Id of the native instance, passed on every native call; 0 until the constructor assigns it.
     */
    private long serviceId = 0;
    Handler handler;
}
