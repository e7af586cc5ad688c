/*
 * Single shared gateway to the native content service: each public wrapper forwards a content
 * type's code, usually with a handle from createInstance, to its native call. Some wrappers catch
 * every Throwable and return false or nothing, the rest let native errors reach the caller, and
 * several log their results. Methods left package-private, such as initialize_native and
 * buildContentPath_native, are also called directly by other classes in the package.
 * getCacheDirectory is a separate static helper that picks a storage folder from the Android
 * context.
 */
package com.linecorp.yuki.effect.android;

import android.content.Context;

import com.linecorp.yuki.effect.android.util.ContextHelper;

import java.io.File;

class YukiContentNativeService{
    private static YukiContentNativeService instance;

    static {
        // Built when the class loads, so getInstance never returns null.
        instance = new YukiContentNativeService();
    }

    private YukiContentNativeService() {}

    public static YukiContentNativeService getInstance(){
        return instance;
    }

    private native long createInstance_native(int type);

    private native void releaseInstance_native(int type, long handle);

    private native void configure_native(int serviceType, int mode, Context context);

    native void initialize_native(int type, long handle, String apiKey, String appInfo, String serviceName);

    private native void setServiceType_native(int type, long handle, int serviceType);

    private native void setPreferredCountryCode_native(int type, long handle, String abbrevCountryOfResidence);

    private native boolean requestContentInfoAsync_native(int type, long handle);

    private native boolean downloadContentAsync_native(int type, long handle, int contentId);

    private native boolean isContentDownloaded_native(int type, long handle, int contentId);

    private native void cancelDownload_native(int type, long handle, int contentId);

    native String buildContentPath_native(int type, int serviceType, int contentId, int modifiedDate, boolean janusRelativePath);

    native void usePartialDownload_native(int type, long handle, boolean switchOn);

    private native boolean hasNewContents_native(int type, long handle);

    private native String getCachedStickerInfo_native(int type, long handle);

    private native boolean removeContent_native(int type, long handle, int contentId);

    private native boolean clearAll_native(int type, long handle);

    private native void useLocalCache_native(int type, long handle, boolean switchOn);

    private native void setIntervalToPreventRequest_native(int type, long handle, int minutes);

    native void skipContentInfoCallback_native(int type, long handle);

    native void skipDownloadCallback_native(int type, long handle, int contentId);

    private native void enableContentPublishLevel_native(int type, long handle, boolean switchOn);

    /**
     * Returns the handle that the per-handle calls below take; YukiEffectFilterService pairs it
     * with releaseInstance of the same type.
     */
    public final long createInstance(ContentCMS.ContentType type) { return createInstance_native(type.code); }

    public final void releaseInstance(ContentCMS.ContentType type, long handle) {
        // A Java error from the native release is swallowed, so a caller's release path always
        // continues past this call.
        try { releaseInstance_native(type.code, handle); } catch (Throwable ignored) {
        }
    }

    public final void configure(ContentCMS contentCMS, ContentCMS.Config config, Context context)
            throws IllegalStateException {
        // Takes no handle; only the CMS service type and the config mode reach native code.
        configure_native(contentCMS.serviceType, config.mode, context);
    }

    public final void initialize(ContentCMS.ContentType type, long handle, String apiKey, Context context)
            throws IllegalStateException {
        // Passes an empty service name; YukiEffectFilterService calls initialize_native itself to
        // supply its own name.
        initialize_native(type.code, handle, apiKey, ContextHelper.getAppInfo(context), "");
    }

    public final void setPreferredCountryCode(ContentCMS.ContentType type, long handle, String abbrevCountryOfResidence) {

        setPreferredCountryCode_native(type.code, handle, abbrevCountryOfResidence);
    }

    public final boolean requestContentInfoAsync(ContentCMS.ContentType type, long handle) {

        boolean result = false;
        // A thrown error returns false before logging, so only completed native calls are logged.
        try { result = requestContentInfoAsync_native(type.code, handle); }
        catch(Throwable ignored) { return false; }

        YukiLogger.log("YukiContentNativeService", "requestContentInfoAsync_native: "+result);

        return result;
    }

    public final boolean downloadContentAsync(ContentCMS.ContentType type, long handle, int contentId) {
        // Unlike the request above, a native error here propagates to the caller.
        boolean result = downloadContentAsync_native(type.code, handle, contentId);
        YukiLogger.log("YukiContentNativeService", "downloadContentAsync(content: "+contentId+"): " + result);
        return result;
    }

    public final boolean isContentDownloaded(ContentCMS.ContentType type, long handle, int contentId) {
        boolean result = false;
        // Any error leaves result false, so a failed check reads as not downloaded.
        try { result = isContentDownloaded_native(type.code, handle, contentId); } catch (Throwable ignored) { }
        return result;
    }

    public final void cancelDownload(ContentCMS.ContentType type, long handle, int contentId) {
        // This and every wrapper below it have no catch, so native errors reach the caller.
        cancelDownload_native(type.code, handle, contentId);
    }

    public final String buildContentPath(ContentCMS.ContentType type,
                                         int serviceType,
                                         int contentId,
                                         int modifiedDate) {

        // The final false is passed as janusRelativePath; no handle is needed, only the content's
        // type, service, id and modified date.
        String path = buildContentPath_native(type.code, serviceType, contentId, modifiedDate, false);
        YukiLogger.log("YukiContentNativeService", "buildContentPath(content: "+contentId+"): "+path);
        return path;
    }

    public final void setServiceType(ContentCMS.ContentType type, long handle, int serviceType) {
        setServiceType_native(type.code, handle, serviceType);
    }

    public final boolean hasNewContents(ContentCMS.ContentType type, long handle) {
        return hasNewContents_native(type.code, handle);
    }

    public final String getCachedStickerInfo(ContentCMS.ContentType type, long handle) {
        // Returns the native string unchanged; YukiEffectFilterService parses it as JSON.
        String result = getCachedStickerInfo_native(type.code, handle);
        YukiLogger.log("YukiContentNativeService", "getCachedStickerInfo: " + result);
        return result;
    }

    public final boolean removeContent(ContentCMS.ContentType type, long handle, int contentId) {
        return removeContent_native(type.code, handle, contentId);
    }

    public final boolean clearAll(ContentCMS.ContentType type, long handle) {
        boolean result = clearAll_native(type.code, handle);
        YukiLogger.log("YukiContentNativeService", "clearAll: " + result);
        return result;
    }

    public final void useLocalCache(ContentCMS.ContentType type, long handle, boolean useLocalCache) {
        useLocalCache_native(type.code, handle, useLocalCache);
    }

    public final void setIntervalToPreventRequest(ContentCMS.ContentType type, long handle, int minutes) {
        setIntervalToPreventRequest_native(type.code, handle, minutes);
    }

    public final void enableContentPublishLevel(ContentCMS.ContentType type, long handle, boolean enable) {
        enableContentPublishLevel_native(type.code, handle, enable);
    }

    /**
     * Returns the external cache dir only when it already holds a "yuki" directory, otherwise the
     * external files dir. A null context, no external storage or any thrown error yields null.
     */
    static String getCacheDirectory(Context context) {
        String result = null;

        if (context != null) {
            try {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    File yukiDir = new File(cacheDir, "yuki");
                    // A missing "yuki" entry, or one that is a plain file, rejects the cache dir.
                    if (!yukiDir.exists() || !yukiDir.isDirectory()) {
                        cacheDir = null;
                    }
                }

                if (cacheDir == null) {
                    cacheDir = context.getExternalFilesDir(null);
                }

                if (cacheDir != null) {
                    // cacheDir can be null if there's no sdcard
                    result = cacheDir.getAbsolutePath();
                }
            } catch (Throwable ignored) {}
        }
        return result;
    }
}
