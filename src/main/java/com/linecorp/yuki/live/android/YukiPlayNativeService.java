/*
 * Wraps the native library's entry points as static methods that forward to one private instance.
 * loadLib must run first: it tries an explicit directory, then the system library path, and
 * records success in libLoaded, which isLibLoaded reads under the same class lock. Only
 * addConnection and resetAllConnections check that flag; the other wrappers call native code
 * directly.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.ContentService;

public class YukiPlayNativeService {

    private static YukiPlayNativeService instance = new YukiPlayNativeService();

    /**
     * Set to true only by loadLib and never cleared.
     */
    private static boolean libLoaded = false;

    private YukiPlayNativeService() {
    }

    @Keep
    public synchronized static boolean isLibLoaded() {
        return libLoaded;
    }

    /**
     * Tries path + "/libyuki-live.so" first; for example, a path "/data/x" loads
     * "/data/x/libyuki-live.so". If that fails or path is null, it falls back to
     * System.loadLibrary("yuki-live"). Every failure is caught, leaving libLoaded false.
     */
    @Keep
    public synchronized static void loadLib(String path) {

        // Load library from local path first
        if (path != null) {
            try {
                System.load(path + "/libyuki-live.so");
                libLoaded = true;
            } catch (Throwable e) {
                new StringBuilder("Load lib failed: ").append(e.getMessage());
            }
        }

        // Try loading lib from default path (extract by Android OS)
        if (!libLoaded) {
            try {
                System.loadLibrary("yuki-live");
                libLoaded = true;
            } catch (Throwable e) {
                new StringBuilder("Load lib failed: ").append(e.getMessage());
            }
        }
    }

    /**
     * Passes the numeric codes of the service and the zone to native code.
     */
    public static void configure(ContentService contentService, ContentService.ServerZone zone) {
        instance.configure_native(contentService.code, zone.zoneCode);
    }

    private native void configure_native(int service, int serverZone);

    /**
     * Returns 0 without touching native code when the library is not loaded; otherwise returns the
     * native result.
     */
    public static int addConnection(String host, int port) {
        if (isLibLoaded()) {
            return instance.addConnection_native(host, port);
        } else {
            return 0;
        }
    }

    private native int addConnection_native(String host, int port);

    public static void resetAllConnections() {
        if (isLibLoaded()) {
            instance.resetAllConnection_native();
        }
    }

    private native void resetAllConnection_native();

    public static void disconnectConnection(int connectionId) {
        instance.disconnectConnection_native(connectionId);
    }

    private native void disconnectConnection_native(int connectionId);

    public static void initializeLog(Context context, String appName, String appVersion, String logPath, String loggerName) {
        instance.initializeLog_native(context, appName, appVersion, logPath, loggerName);
    }

    private native void initializeLog_native(Context context, String appName, String appVersion, String logPath, String loggerName);

    public static void sendLog(String logTag, String msg, String token, String threadId, String methodName) {
        instance.sendLog_native(logTag, msg, token, threadId, methodName);
    }

    private native void sendLog_native(String logTag, String msg, String token, String threadId, String methodName);

    /**
     * context is not passed on; only the four strings reach native code.
     */
    public static void setNetworkInfo(Context context, String networkClass, String networkDetail, String mcc, String mnc) {
        instance.setNetworkInfo_native(networkClass, networkDetail, mcc, mnc);
    }

    private native void setNetworkInfo_native(String networkClass, String networkDetail, String mcc, String mnc);
}
