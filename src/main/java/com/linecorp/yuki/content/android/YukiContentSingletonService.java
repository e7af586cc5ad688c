/*
 * Routes events that carry a native instance handle to the Java object that owns that handle.
 * Content services register their handle with a ContentCallback and unregister it on release. The
 * private @Keep on* methods look up the callback by handle and forward the event without the
 * content type. At construction the single instance puts itself into JNIObjectPool under this
 * class's path. All map access synchronizes on the map itself, so registration, removal and lookup
 * from different threads see a consistent map.
 */
package com.linecorp.yuki.content.android;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.JNIObjectPool;
import com.linecorp.yuki.content.android.util.DeviceInfo;

import java.util.HashMap;

class YukiContentSingletonService {

    private static YukiContentSingletonService sharedInstance = new YukiContentSingletonService();
    /**
     * Keyed by String.valueOf(handle), so handle 140234 maps to "140234". Registering the same
     * handle twice replaces the earlier callback.
     */
    private HashMap<String, ContentCallback> services = new HashMap<String, ContentCallback>();

    private YukiContentSingletonService() {
        // Runs once, when the class initializes sharedInstance, so the pool always holds this
        // single instance.
        JNIObjectPool.set("com/linecorp/yuki/content/android/YukiContentSingletonService", this);
        DeviceInfo.instance();
    }

    @Keep
    public static YukiContentSingletonService instance() {
        return sharedInstance;
    }


    public final void registerService(long nativeInstance, ContentCallback callback) {
        synchronized (services) {
            services.put(String.valueOf(nativeInstance), callback);
        }
    }

    public final void unregisterService(long nativeInstance) {
        synchronized (services) {
            services.remove(String.valueOf(nativeInstance));
        }
    }

    private ContentCallback getService(long nativeInstance) {
        synchronized (services) {
            return services.get(String.valueOf(nativeInstance));
        }
    }

    public interface ContentCallback {
        void onResponseContentInfo(int code, String responseJSON);
        void onContentDownloadEnded(int contentId, int totalProgress, String cachePath);
        void onContentDownloadProgress(int contentId, int progress, String cachePath);
    }

    @Keep
    private void onResponseContentInfo(int contentType, long nativeInstance, int code, String responseJSON) {
        // Events for handles that were never registered or are already unregistered find null and
        // are dropped; contentType plays no part in routing.
        ContentCallback s = getService(nativeInstance);
        if (s != null) {
            s.onResponseContentInfo(code, responseJSON);
        }
    }

    @Keep
    private void onContentDownloadEnded(int contentType, long nativeInstance, int contentId, int totalProgress, String cachePath) {
        ContentCallback s = getService(nativeInstance);
        if (s != null) {
            s.onContentDownloadEnded(contentId, totalProgress, cachePath);
        }
    }

    @Keep
    private void onContentDownloadProgress(int contentType, long nativeInstance, int contentId, int progress, String cachePath) {
        ContentCallback s = getService(nativeInstance);
        if (s != null) {
            s.onContentDownloadProgress(contentId, progress, cachePath);
        }
    }
}
