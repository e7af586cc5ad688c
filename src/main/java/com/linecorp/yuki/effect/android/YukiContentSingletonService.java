/*
 * Routes native content callbacks to the Java listener registered for the same native handle. The
 * single instance is built at class load and registers itself in JNIObjectPool, where native code
 * can look it up; it also initialises DeviceInfo. Listeners live in a map keyed by the handle's
 * decimal string, guarded by synchronizing on that map, and a callback for an unregistered handle
 * is dropped.
 */
package com.linecorp.yuki.effect.android;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.util.DeviceInfo;

import java.util.HashMap;

class YukiContentSingletonService {
    static private YukiContentSingletonService sharedInstance = new YukiContentSingletonService();

    private HashMap<String, ContentListener> listeners = new HashMap<String, ContentListener>();

    private YukiContentSingletonService()
    {
        JNIObjectPool.set("com/linecorp/yuki/effect/android/YukiContentSingletonService", this);

        DeviceInfo.instance();
    }

    @Keep
    public static YukiContentSingletonService instance() {
        return sharedInstance;
    }

    public final void registerListener(long contentHandle, ContentListener listener) {
        synchronized (listeners) {
            // A second listener for the same handle replaces the first.
            listeners.put(String.valueOf(contentHandle), listener);
        }
    }

    public final void unregisterListener(long contentHandle) {
        synchronized (listeners) {
            listeners.remove(String.valueOf(contentHandle));
        }
    }

    private ContentListener findListener(long contentHandle){
        ContentListener listener = null;
        synchronized (listeners) {
            // Only the lookup is locked; the listener itself is called outside the lock.
            listener = listeners.get(String.valueOf(contentHandle));
        }
        return listener;
    }

    public interface ContentListener{
        void onResponseContentInfo(int code, String response);
        void onContentDownloadEnded(int contentId, int code, String url);
        void onContentDownloadProgress(int contentId, int percentageCompleted, String url);
    }

    //Called from native code
    @Keep
    private void onResponseContentInfo(int type, long handle, int code, String response) {
        // The type argument is not used; routing is by handle alone.
        ContentListener listener = findListener(handle);
        if (listener != null) {
            listener.onResponseContentInfo(code, response);
        }
    }
    //Called from native code
    @Keep
    private void onContentDownloadEnded(int type, long handle, int id, int code, String url) {
        ContentListener listener = findListener(handle);
        if (listener != null) {
            listener.onContentDownloadEnded(id, code, url);
        }
    }
    //Called from native code
    @Keep
    private void onContentDownloadProgress(int type, long handle, int contentId, int percentageCompleted, String url) {
        ContentListener listener = findListener(handle);
        if (listener != null) {
            listener.onContentDownloadProgress(contentId, percentageCompleted, url);
        }
    }
}
