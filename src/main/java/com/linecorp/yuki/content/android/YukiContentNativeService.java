/*
 * Forwards calls from the Java content services to native code. Most public methods take a
 * ContentType2 and a long native handle, turn the type into its typeCode, and pass both to a
 * matching native method. Handles come from createInstance and are passed back on each later call
 * until releaseInstance. The singleton keeps no per-handle state of its own. releaseInstance,
 * requestContentInfoAsync and isContentDownloaded swallow any Throwable from native code; the
 * other wrappers let it reach the caller. Several wrappers log the native result. setDocumentPath
 * reaches native code only when YukiContentNativeFactory reports the library loaded.
 */
package com.linecorp.yuki.content.android;

import android.content.Context;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.util.PrivateKeyHelper;

import java.io.File;

public class YukiContentNativeService {

    /**
     * Created eagerly when the class initializes; the private constructor keeps it the only
     * instance, and every native method in this class is an instance method called on it.
     */
    private static YukiContentNativeService instance = new YukiContentNativeService();
    private YukiContentNativeService() {
        // nop
    }

    public static YukiContentNativeService getInstance() {
        return instance;
    }

    /**
     * Static so YukiContentNativeFactory can call it during preparation; when the library is not
     * loaded, the path is dropped without calling native code.
     */
    public static void setDocumentPath(String path) {
        if (YukiContentNativeFactory.isLibLoaded()) {
            instance.setDocumentPath_native(path);
        }
    }

    /**
     * Returns the absolute path of the app's external files directory, or null when ctx is null,
     * the directory is unavailable, or the lookup throws.
     */
    public static String getExternalFilesPath(Context ctx) {
        String filesPath = null;
        if (ctx != null) {
            try {
                File filesDir = ctx.getExternalFilesDir(null);
                if (filesDir != null) {
                    filesPath = filesDir.getAbsolutePath();
                }
            } catch (Throwable ignored) {
            }

        }

        return filesPath;
    }

    /**
     * Returns the native handle for a new instance of the given content type. The content services
     * store this handle and register it with YukiContentSingletonService.
     */
    public final long createInstance(ContentService.ContentType2 contentType) {
        int code = contentType.typeCode;
        return createInstance_native(code);
    }
    private native long createInstance_native(int contentType);

    public final void releaseInstance(ContentService.ContentType2 contentType, long instance) {
        // Any Throwable from native release is ignored, so a caller's cleanup never throws from
        // here.
        try {
            releaseInstance_native(contentType.typeCode, instance);
        } catch (Throwable ignored) {

        }
    }
    private native void releaseInstance_native(int contentType, long instance);

    public final void configure(ContentService serviceType, ContentService.ServerZone zone, Context context) throws IllegalStateException {
        configure_native(serviceType.code, zone.zoneCode, context);
    }
    private native void configure_native(int serviceType, int zoneCode, Context context);

    public final void initialize(ContentService.ContentType2 contentType, long instance, String serviceKey, Context context) throws IllegalStateException {
        // The private key comes from PrivateKeyHelper.getOrCreateKey(context), and the final
        // argument is an empty string. YukiEffectFilterService calls initialize_native directly
        // with its own label instead.
        initialize_native(contentType.typeCode, instance, serviceKey, PrivateKeyHelper.getOrCreateKey(context), "");
    }
    native void initialize_native(int contentType, long instance, String serviceKey, String privateKey, String empty);

    public final void setPreferredCountryCode(ContentService.ContentType2 contentType, long instance, String countryCode) {
        setPreferredCountryCode_native(contentType.typeCode, instance, countryCode);
    }
    private native void setPreferredCountryCode_native(int contentType, long instance, String countryCode);

    public final boolean requestContentInfoAsync(ContentService.ContentType2 contentType, long instance) {
        boolean ret;
        // Returns false both when native code reports failure and when it throws; a thrown error
        // is neither logged nor rethrown.
        try {
            ret = requestContentInfoAsync_native(contentType.typeCode, instance);
        } catch (Throwable ignored) {
            return false;
        }

        DebugLog.logDebug("YukiContentNativeService", "requestContentInfoAsync_native: " + ret);
        return ret;
    }
    private native boolean requestContentInfoAsync_native(int contentType, long instance);

    public final void skipContentInfoCallback(ContentService.ContentType2 contentType, long instance) {
        skipContentInfoCallback_native(contentType.typeCode, instance);
    }
    private native void skipContentInfoCallback_native(int contentType, long instance);

    public final boolean downloadContentAsync2(ContentService.ContentType2 contentType, long instance, int contentId) {
        // Unlike isContentDownloaded, this lets any native exception reach the caller.
        boolean ret = downloadContentAsync_native(contentType.typeCode, instance, contentId);
        DebugLog.logDebug("YukiContentNativeService", "downloadContentAsync(content: " + contentId + "): " + ret);
        return ret;
    }
    private native boolean downloadContentAsync_native(int contentType, long instance, int contentId);

    public final boolean isContentDownloaded(ContentService.ContentType2 contentType, long instance, int contentId) {
        // Starts as false, so a thrown native error reads as "not downloaded".
        boolean ret = false;
        try {
            ret = isContentDownloaded_native(contentType.typeCode, instance, contentId);
        } catch (Throwable ignored) {

        }
        return ret;
    }
    private native boolean isContentDownloaded_native(int contentType, long instance, int contentId);

    public final void cancelDownload(ContentService.ContentType2 contentType, long instance, int contentId) {
        cancelDownload_native(contentType.typeCode, instance, contentId);
    }
    private native void cancelDownload_native(int contentType, long instance, int contentId);

    public final void skipDownloadCallback(ContentService.ContentType2 contentType, long instance, int contentId) {
        skipDownloadCallback_native(contentType.typeCode, instance, contentId);
    }
    private native void skipDownloadCallback_native(int contentType, long instance, int contentId);

    /**
     * Takes no instance handle, only the service type, content id and modified date, so static
     * callers can build a path without owning an instance; the trailing argument is always false.
     */
    public final String buildContentPath2(ContentService.ContentType2 contentType, int serviceType, int contentId, int modifiedDate) {
        String ret = buildContentPath_native(contentType.typeCode, serviceType, contentId, modifiedDate, false);
        DebugLog.logDebug("YukiContentNativeService", "buildContentPath(content: " + contentId + "): " + ret);
        return ret;
    }
    native String buildContentPath_native(int contentType, int serviceType, int contentId, int modifiedDate, boolean empty);

    public final void setServiceType(ContentService.ContentType2 contentType, long instance, int serviceType) {
        setServiceType_native(contentType.typeCode, instance, serviceType);
    }
    private native void setServiceType_native(int contentType, long instance, int serviceType);

    public final boolean hasNewContents(ContentService.ContentType2 contentType, long instance) {
        return hasNewContents_native(contentType.typeCode, instance);
    }
    private native boolean hasNewContents_native(int contentType, long instance);

    /**
     * Returns the native JSON text unchanged; YukiEffectFilterService parses it with
     * YukiStickerInfo.fromJson.
     */
    public final String getCachedStickerInfo(ContentService.ContentType2 contentType, long instance) {
        String ret = getCachedStickerInfo_native(contentType.typeCode, instance);
        DebugLog.logDebug("YukiContentNativeService", "getCachedStickerInfo: " + ret);
        return ret;
    }
    private native String getCachedStickerInfo_native(int contentType, long instance);

    public final boolean removeContent(ContentService.ContentType2 contentType, long instance, int contentId) {
        return removeContent_native(contentType.typeCode, instance, contentId);
    }
    private native boolean removeContent_native(int contentType, long instance, int contentId);

    public final boolean clearAll(ContentService.ContentType2 contentType, long instance) {
        boolean ret = clearAll_native(contentType.typeCode, instance);
        DebugLog.logDebug("YukiContentNativeService", "clearAll: " + ret);
        return ret;
    }
    private native boolean clearAll_native(int contentType, long instance);

    public final void useLocalCache(ContentService.ContentType2 contentType, long instance, boolean cache) {
        useLocalCache_native(contentType.typeCode, instance, cache);
    }
    private native void useLocalCache_native(int contentType, long instance, boolean cache);

    /**
     * Public, and takes neither a content type nor an instance handle, unlike the per-instance
     * wrappers.
     */
    public native void setServiceKey_native(String serviceKey);

    public final void setIntervalToPreventRequest(ContentService.ContentType2 contentType, long instance, int intervalToPreventRequest) {
        setIntervalToPreventRequest_native(contentType.typeCode, instance, intervalToPreventRequest);
    }

    private native void setIntervalToPreventRequest_native(int contentType, long instance, int intervalToPreventRequest);

    private native void setDocumentPath_native(String path);

    /**
     * The flag is passed to the native method unchanged.
     */
    public final void enableContentPublishLevel(ContentService.ContentType2 contentType, long instance, boolean APIEnableContentPublishLevel) {
        enableContentPublishLevel_native(contentType.typeCode, instance, APIEnableContentPublishLevel);
    }
    private native void enableContentPublishLevel_native(int contentType, long instance, boolean APIEnableEnableContentPublishLevel);

    /**
     * Package-private native entry points with no Java wrapper; callers pass the raw typeCode
     * themselves.
     */
    native void usePartialDownload_native(int contentType, long instance, boolean useDownload);

    native String getDownloadedContentFilePath_native(int contentType, long instance, int contentId);
}
