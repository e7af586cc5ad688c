package com.linecorp.yuki.content.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.pkg.YukiPackage;
import com.linecorp.yuki.content.android.pkg.YukiPackageInfo;
import com.linecorp.yuki.content.android.util.JsonHelper;

/**
 * Service to get information and manage packages
 *
 * Example)
 *      ...
 *      packageService = new YukiPackageService();
 *      packageService.setPackageServiceEventListener(listener);
 *      packageService.initialize(serviceType, zone, appKey, context);
 *      packageService.requestPackageInfoAsync();
 *
 * All listener callbacks are posted to the main thread.
 */
public final class YukiPackageService implements YukiContentSingletonService.ContentCallback {
    /**
     * Unlike the model file service, this class repeats ContentType2.PACKAGE in every native call;
     * each must use the same type the handle was created with.
     */
    private static final String TAG = "YukiPackageService";
    @SuppressWarnings("FieldMayBeFinal")
    private long nativeHandle = 0;
    private Handler mainHandler;
    private PackageServiceEventListener eventListener;
    private String appKey;

    public YukiPackageService() {
        // The handle is registered right after creation so native callbacks for PACKAGE can be
        // dispatched to this instance.
        nativeHandle = YukiContentNativeService.getInstance().createInstance(ContentService.ContentType2.PACKAGE);
        YukiContentSingletonService.instance().registerService(this.nativeHandle, this);
    }

    @Override
    public final void finalize() {
        this.release();
    }

    @Keep
    public final void release() {
        if (nativeHandle == 0) {
            return;
        }
        // The native instance is freed before the handle leaves the singleton registry.
        YukiContentNativeService.getInstance().releaseInstance(ContentService.ContentType2.PACKAGE, nativeHandle);
        YukiContentSingletonService.instance().unregisterService(this.nativeHandle);
        nativeHandle = 0;
    }

    @Keep
    public final void setPackageServiceEventListener(PackageServiceEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Initialize the service
     *
     * @param serviceType Target external CMS service type
     * @param zone        Server zone config
     * @param applicationId Target application id
     * @param context       application context
     */
    @Keep
    public final void initialize(ContentService serviceType, ContentService.ServerZone zone, String applicationId, Context context) {
        this.appKey = applicationId;
        // configure applies the service type and zone through the shared native service before
        // this handle is initialized; it does not take the handle, so the setting is not tied to
        // this instance alone.
        YukiContentNativeService.getInstance().configure(serviceType, zone, context);
        YukiContentNativeService.getInstance().initialize(ContentService.ContentType2.PACKAGE, this.nativeHandle, applicationId, context);
    }

    @Keep
    final public void setContentCMS(ContentService serviceType) {
        // The CMS can be switched after initialize without recreating the native instance.
        YukiContentNativeService.getInstance().setServiceType(ContentService.ContentType2.PACKAGE, this.nativeHandle, serviceType.code);
    }

    /**
     * Returns true if there is a new content.
     *
     * For example,
     * YukiPackageService packageService = new YukiPackageService();
     * packageService.initialize(serviceType, zone, applicationId, context);
     * packageService.setPackageServiceEventListener(listener);
     * packageService.requestPackageInfoAsync();
     * packageService.hasNewContents();
     */
    @Keep
    final public boolean hasNewContents() {
        return YukiContentNativeService.getInstance().hasNewContents(ContentService.ContentType2.PACKAGE, this.nativeHandle);
    }

    /**
     * Set the code of the country to be primarily downloaded
     *
     * @param countryCode e.g. Set "JP" to download the resources corresponding to Japan first.
     */
    @Keep
    final public void setPreferredCountryCode(String countryCode) {
        YukiContentNativeService.getInstance().setPreferredCountryCode(ContentService.ContentType2.PACKAGE, this.nativeHandle, countryCode);
    }

    /**
     * Request package information
     *
     * When request is finished, service will call onResponsePackageInfo
     * If request is started successfully, return true
     * These methods are wrapper of YukiContentNativeService.
     * @see #requestCachedPackageInfo()
     */
    @Keep
    public final boolean requestPackageInfoAsync() {
        return YukiContentNativeService.getInstance().requestContentInfoAsync(ContentService.ContentType2.PACKAGE, this.nativeHandle);
    }

    /**
     * Skip calling onResponsePackageInfo
     */
    @Keep
    final public void skipPackageInfoCallback() {
        YukiContentNativeService.getInstance().skipContentInfoCallback(ContentService.ContentType2.PACKAGE, this.nativeHandle);
    }

    /**
     * Delivers cached package information through onResponsePackageInfo with code 200
     */
    @Keep
    final public void requestCachedPackageInfo() {
        // The cached JSON is fed through the normal response path with a fixed code of 200, so
        // listeners get it on the main thread exactly like a network response. An empty cache
        // yields a null packageInfo.
        String json = YukiContentNativeService.getInstance().getCachedStickerInfo(ContentService.ContentType2.PACKAGE, this.nativeHandle);
        onResponseContentInfo(200, json);
    }

    /**
     * Synchronously returns package information from cache
     *
     * @return recent PackageInfo
     */
    @Keep
    public final YukiPackageInfo getCachedPackageInfo() {
        // The same cached JSON is parsed synchronously here and returned directly instead of going
        // to the listener.
        String json = YukiContentNativeService.getInstance().getCachedStickerInfo(ContentService.ContentType2.PACKAGE, this.nativeHandle);
        return YukiPackageInfo.fromJson(json);
    }

    /**
     * Make async request to download package
     *
     * When request is finished, service will call onPackageDownloadEnded
     * If request is started successfully, return true
     */
    @Keep
    final public boolean downloadPackageAsync(int packageId) {
        final boolean result = YukiContentNativeService.getInstance().downloadContentAsync2(ContentService.ContentType2.PACKAGE, this.nativeHandle, packageId);
        DebugLog.logDebug(TAG, "downloadPackageAsync(package: " + packageId + "): " + result);
        return result;
    }

    /**
     * Cancel downloading
     */
    @Keep
    public final void cancelDownloadPackage(int packageId) {
        YukiContentNativeService.getInstance().cancelDownload(ContentService.ContentType2.PACKAGE, this.nativeHandle, packageId);
    }

    /**
     * Skip calling onPackageDownloadEnded
     */
    @Keep
    final public void skipDownloadCallback(int packageId) {
        YukiContentNativeService.getInstance().skipDownloadCallback(ContentService.ContentType2.PACKAGE, this.nativeHandle, packageId);
    }

    /**
     * Check downloaded packages files are found
     *
     * @return true if downloaded packages files are found
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public final boolean isPackageDownloaded(int packageId) {
        return YukiContentNativeService.getInstance().isContentDownloaded(ContentService.ContentType2.PACKAGE, this.nativeHandle, packageId);
    }

    /**
     * Build full path of the downloaded package
     *
     * @return Full path of the downloaded package files.
     */
    @Keep
    public static String buildPackagePath(YukiPackage yp) {
        String result =
            YukiContentNativeService.getInstance().buildContentPath2(ContentService.ContentType2.PACKAGE, yp.getServiceType(), yp.getPackageId(),
                    (int) yp.getModifiedDate());
        DebugLog.logDebug(TAG, "buildPackagePath(package: " + yp.getPackageId() + "): " + result);
        return result;
    }

    /**
     * Build full path of the downloaded package in Partial Download mode
     *
     * @return Full path of the downloaded package files.
     */
    @Keep
    public static String buildPackagePartialPath(YukiPackage yp) {
        YukiContentNativeService service = YukiContentNativeService.getInstance();
        int serviceType = yp.getServiceType();
        int packageId = yp.getPackageId();
        // The same int narrowing as in buildPackagePath keeps both paths consistent for one
        // package.
        int modifiedDate = (int) yp.getModifiedDate();
        // last argument requests the partial-download path
        String result =
                service.buildContentPath_native(ContentService.ContentType2.PACKAGE.typeCode, serviceType,
                        packageId, modifiedDate, true);
        // The first log line carries the native service tag so the partial path also appears among
        // native service logs.
        DebugLog.logDebug("YukiContentNativeService", "buildContentPartialPath(content: " + packageId + "): " + result);
        DebugLog.logDebug(TAG, "buildPackagePartialPath(package: " + yp.getPackageId() + "): " + result);
        return result;
    }

    /**
     * Remove downloaded package files
     *
     * @return true if package is removed successfully
     */
    @Keep
    public final boolean removePackage(int packageId) {
        return YukiContentNativeService.getInstance().removeContent(ContentService.ContentType2.PACKAGE, this.nativeHandle, packageId);
    }

    /**
     * Remove all downloaded package files
     *
     * @return true if package is cleared successfully
     */
    @Keep
    public final boolean clearAll() {
        return YukiContentNativeService.getInstance().clearAll(ContentService.ContentType2.PACKAGE, this.nativeHandle);
    }

    /**
     * Enable caching packageInfo locally
     *
     * @param useLocalCache true to enable
     */
    @Keep
    public final void useLocalCache(boolean useLocalCache) {
        YukiContentNativeService.getInstance().useLocalCache(ContentService.ContentType2.PACKAGE, this.nativeHandle, useLocalCache);
    }

    /**
     * Enable Partial Download
     *
     * @param usePartialDownload true to enable
     */
    @Keep
    public final void usePartialDownload(boolean usePartialDownload) {
        // Partial download switches the layout that buildPackagePartialPath describes, so callers
        // should pick the path builder that matches this setting.
        YukiContentNativeService.getInstance().usePartialDownload_native(ContentService.ContentType2.PACKAGE.typeCode, this.nativeHandle, usePartialDownload);

    }

    /**
     * Sets the interval of retries to prevent the same request
     *
     * @param seconds interval seconds
     */
    @Keep
    public final void setIntervalToPreventRequest(int seconds) {
        YukiContentNativeService.getInstance().setIntervalToPreventRequest(ContentService.ContentType2.PACKAGE, this.nativeHandle, seconds);
    }

    /**
     * The main looper handler is created on first use; every listener callback is posted through
     * it.
     */
    private Handler getMainHandler() {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        return this.mainHandler;
    }

    @Override
    @Keep
    public final void onResponseContentInfo(final int code, final String responseString) {
        DebugLog.logDebug(TAG, "onResponsePackageInfo code:" + code);

        // An empty response string gives a null packageInfo and skips JSON parsing.
        final YukiPackageInfo packageInfo = responseString.isEmpty() ? null : JsonHelper.fromJson(responseString, YukiPackageInfo.class);

        // Responses with no categories are logged in full to help diagnose empty or failed
        // fetches.
        if (packageInfo == null || packageInfo.getCategories() == null || packageInfo.getCategories().size() == 0) {
            DebugLog.logDebug(TAG, "onResponsePackageInfo response:" + responseString);
        }

        // The outer null check avoids posting work when no listener is set; the inner check inside
        // run covers a listener cleared before the post executes.
        if (this.eventListener != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onResponsePackageInfo(code, packageInfo);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadEnded(final int packageId, final int result, final String currentLanguage) {
        DebugLog.logDebug(TAG, "onDownloadEnded packageId:" + packageId + " code:" + result + " url:" + currentLanguage);

        // Download end events are posted even if the native call arrives on a worker thread,
        // keeping listener code on the main thread.
        if (this.eventListener != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPackageDownloadEnded(packageId, result, currentLanguage);
                    }
                }
            });
        }
    }

    @Override
    @Keep
    public final void onContentDownloadProgress(final int packageId, final int percentage, final String currentLanguage) {
        DebugLog.logDebug(TAG, "onDownloadProgress packageId:" + packageId + " progress:" + percentage + " url:" + currentLanguage);

        // Progress events are posted one by one, so the listener sees them in the order the native
        // side reported them.
        if (this.eventListener != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPackageDownloadProgress(packageId, percentage, currentLanguage);
                    }
                }
            });
        }
    }

    /**
     * Every method of this listener is invoked on the main thread through the service's handler.
     */
    @Keep
    public interface PackageServiceEventListener {
        /**
         * package information response has arrived
         *
         * @param code        response code
         * @param packageInfo response data
         */
        void onResponsePackageInfo(int code, YukiPackageInfo packageInfo);

        /**
         * Package downloading is finished.
         *
         * @param packageId           target package id
         * @param result              download result.
         * @param currentLanguage     Current target of downloading
         */
        void onPackageDownloadEnded(int packageId, int result, String currentLanguage);

        /**
         * Package downloading is processing
         *
         * @param packageId           target package id
         * @param percentage          Download progress
         * @param currentLanguage     Current target of downloading
         */
        void onPackageDownloadProgress(int packageId, int percentage, String currentLanguage);
    }
}
