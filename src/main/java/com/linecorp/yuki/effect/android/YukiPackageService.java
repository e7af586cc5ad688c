/*
 * Wraps one native content service instance of the package type. It exposes info requests,
 * downloads, local storage and request settings to the app and passes native results to a
 * listener. The constructor creates the native instance and registers this object by its id with
 * YukiContentSingletonService so native callbacks reach it; release reverses that. Most methods
 * forward to YukiContentNativeService with the package type and this id, while a few call its
 * _native methods directly with the type's typeCode. Callbacks are posted to the main thread, and
 * the cached-info request reuses the same callback, so the listener handles cached and fetched
 * info alike.
 */
package com.linecorp.yuki.effect.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.pkg.YukiPackage;
import com.linecorp.yuki.effect.android.pkg.YukiPackageInfo;
import com.linecorp.yuki.effect.android.util.JsonHelper;

public final class YukiPackageService implements YukiContentSingletonService.ContentCallback {
    /**
     * Listener methods always run on the main thread; info may be null when the response JSON was
     * empty.
     */
    @Keep
    public interface PackageServiceEventListener {
        void onResponsePackageInfo(int statusCode, YukiPackageInfo info);
        void onPackageDownloadEnded(int packageId, int statusCode, String dirPath);
        void onPackageDownloadProgress(int packageId, int progress, String dirPath);
    };

    @Override
    public final void finalize() {
        // Runs release on collection, so the native instance and the registry entry are freed even
        // without an explicit release call.
        release();
    }

    @Keep
    public final void release() {
        // Releases the native instance before removing the registry entry; serviceId keeps its
        // value afterwards.
        YukiContentNativeService.getInstance().releaseService(YukiHostApp.ContentType2.PACKAGE, serviceId);
        YukiContentSingletonService.instance().unregister(serviceId);
    }

    @Keep
    public final void setPackageServiceEventListener(PackageServiceEventListener listener) {
        // Only one listener is kept; setting null also stops callbacks that are already posted,
        // because each posted task reads this field again.
        this.listener = listener;
    }

    @Keep
    public final void initialize(YukiHostApp hostApp, YukiHostApp.ServerZone zone, String documentPath, Context context) {
        // Configures the shared native service with the host app and server zone before it
        // initializes this instance with the document path, which basePath also records.
        this.basePath = documentPath;
        YukiContentNativeService.getInstance().configure(hostApp, zone, context);
        YukiContentNativeService.getInstance().initializeService(YukiHostApp.ContentType2.PACKAGE, serviceId, documentPath, context);
    }

    @Keep
    public final void setContentCMS(YukiHostApp cms) {
        YukiContentNativeService.getInstance().setContentCms(YukiHostApp.ContentType2.PACKAGE, serviceId, cms.serviceCode);
    }

    @Keep
    public final boolean hasNewContents() {
        return YukiContentNativeService.getInstance().hasNewContents(YukiHostApp.ContentType2.PACKAGE, serviceId);
    }

    @Keep
    public final void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(YukiHostApp.ContentType2.PACKAGE, serviceId, countryCode);
    }

    @Keep
    public final boolean requestPackageInfoAsync() {
        // Returns only whether the request started; the info arrives later through
        // onResponseContentInfo.
        return YukiContentNativeService.getInstance().requestContentInfoAsync(YukiHostApp.ContentType2.PACKAGE, serviceId);
    }

    @Keep
    public final void skipPackageInfoCallback() {
        // Passes the type's typeCode straight to the native method instead of the enum.
        YukiContentNativeService.getInstance().skipContentInfoCallback_native(YukiHostApp.ContentType2.PACKAGE.typeCode, serviceId);
    }

    @Keep
    public final void requestCachedPackageInfo() {
        // Reads the info the native service already holds and feeds it through
        // onResponseContentInfo with a fixed code of 200. The listener is then called later on the
        // main thread, just as for a fetched response.
        String json = YukiContentNativeService.getInstance().getContentInfo(YukiHostApp.ContentType2.PACKAGE, serviceId);
        onResponseContentInfo(200, json);
    }

    @Keep
    public final YukiPackageInfo getCachedPackageInfo() {
        // Synchronous counterpart: parses the cached JSON with YukiPackageInfo.fromJson and
        // returns the result directly, without the listener.
        String json = YukiContentNativeService.getInstance().getContentInfo(YukiHostApp.ContentType2.PACKAGE, serviceId);
        return YukiPackageInfo.fromJson(json);
    }

    @Keep
    public final boolean downloadPackageAsync(int packageId) {
        // True means the download started; progress and completion arrive through the callbacks
        // below.
        boolean success = YukiContentNativeService.getInstance().downloadContentAsync(YukiHostApp.ContentType2.PACKAGE, serviceId, packageId);
        YukiLog2.debug(tag, "downloadPackageAsync(package: " + packageId + "): " + success);
        return success;
    }

    @Keep
    public final void cancelDownloadPackage(int packageId) {
        YukiContentNativeService.getInstance().cancelDownload(YukiHostApp.ContentType2.PACKAGE, serviceId, packageId);
    }

    @Keep
    public final void skipDownloadCallback(int packageId) {
        YukiContentNativeService.getInstance().skipDownloadCallback_native(YukiHostApp.ContentType2.PACKAGE.typeCode, serviceId, packageId);
    }

    @Keep
    public final boolean isPackageDownloaded(int packageId) {
        return YukiContentNativeService.getInstance().isContentDownloaded(YukiHostApp.ContentType2.PACKAGE, serviceId, packageId);
    }

    @Keep
    public static String buildPackagePath(YukiPackage yukiPackage) {
        // Static; the folder path comes from the package's service type, id and modified date, and
        // the cast narrows the date to int.
        String path = YukiContentNativeService.getInstance().buildContentPath(YukiHostApp.ContentType2.PACKAGE, yukiPackage.getServiceType(), yukiPackage.getPackageId(), (int)yukiPackage.getModifiedDate());
        YukiLog2.debug(tag, "buildPackagePath(package: " + yukiPackage.getPackageId() + "): " + path);
        return path;
    }

    @Keep
    public static String buildPackagePartialPath(YukiPackage yukiPackage) {
        YukiContentNativeService service = YukiContentNativeService.getInstance();
        int serviceType = yukiPackage.getServiceType();
        int packageId = yukiPackage.getPackageId();
        int modifiedDate = (int)yukiPackage.getModifiedDate();
        // Uses the same inputs as buildPackagePath but calls the native builder directly and
        // passes true as its last argument.
        String path = service.buildContentPath_native(YukiHostApp.ContentType2.PACKAGE.typeCode, serviceType, packageId, modifiedDate, true);
        YukiLog2.debug("YukiContentNativeService", "buildContentPartialPath(content: " + packageId + "): " + path);
        YukiLog2.debug(tag, "buildPackagePartialPath(package: " + yukiPackage.getPackageId() + "): " + path);
        return path;
    }

    @Keep
    public final boolean removePackage(int packageId) {
        return YukiContentNativeService.getInstance().removeContent(YukiHostApp.ContentType2.PACKAGE, serviceId, packageId);
    }

    @Keep
    public final boolean clearAll() {
        return YukiContentNativeService.getInstance().clearContents(YukiHostApp.ContentType2.PACKAGE, serviceId);
    }

    @Keep
    public final void useLocalCache(boolean use) {
        YukiContentNativeService.getInstance().setLocalCacheEnabled(YukiHostApp.ContentType2.PACKAGE, serviceId, use);
    }

    @Keep
    public final void usePartialDownload(boolean use) {
        YukiContentNativeService.getInstance().usePartialDownload_native(YukiHostApp.ContentType2.PACKAGE.typeCode, serviceId, use);
    }

    @Keep
    public final void setIntervalToPreventRequest(int second) {
        YukiContentNativeService.getInstance().setRequestInterval(YukiHostApp.ContentType2.PACKAGE, serviceId, second);
    }

    /**
     * Main-looper handler, created lazily and shared by all three callbacks, that moves listener
     * calls onto the main thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    @Override
    @Keep
    public final void onResponseContentInfo(final int code, String json) {
        YukiLog2.debug(tag, "onResponsePackageInfo code:" + code);
        // Parses with JsonHelper; an empty string gives a null info that is still delivered, and
        // json must not be null because isEmpty is called on it.
        final YukiPackageInfo info = !json.isEmpty() ? JsonHelper.fromJson(json, YukiPackageInfo.class) : null;

        // Logs the raw JSON when it gave no info, or info with null or empty categories.
        if (info == null || info.getCategories() == null || info.getCategories().size() == 0) {
            YukiLog2.debug(tag, "onResponsePackageInfo response:" + json);
        }

        // Posts nothing when no listener is set; the check inside run covers a listener removed
        // before the task runs.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResponsePackageInfo(code, info);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadEnded(final int packageId, final int code, final String dirPath) {
        YukiLog2.debug(tag, "onDownloadEnded packageId:" + packageId + " code:" + code + " url:" + dirPath);

        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPackageDownloadEnded(packageId, code, dirPath);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadProgress(final int packageId, final int progress, final String dirPath) {
        YukiLog2.debug(tag, "onDownloadProgress packageId:" + packageId + " progress:" + progress + " url:" + dirPath);

        // The parameters are final so that the anonymous Runnable can use them when it runs later
        // on the main thread.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPackageDownloadProgress(packageId, progress, dirPath);
                    }
                }
            });
        }
    }

    /**
     * Package-private so that instances come from YukiServiceFactory, which checks initialization
     * first; the native id is obtained before registering because the registry is keyed by it.
     */
    YukiPackageService() {
        this.serviceId = YukiContentNativeService.getInstance().createNativeService(YukiHostApp.ContentType2.PACKAGE);
        YukiContentSingletonService.instance().register(this.serviceId, this);
    }

    /**
     * Native instance id passed on every call; 0 until the constructor assigns it.
     */
    private long serviceId = 0;
    private PackageServiceEventListener listener;
    private String basePath;
    private Handler handler;

    /**
     * Static so that the static path builders can log with it too.
     */
    private static final String tag = "YukiPackageService";
}
