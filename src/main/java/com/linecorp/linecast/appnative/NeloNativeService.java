/*
 * Bridges a native crash-reporting library to Java through static methods. The library is loaded
 * once in the static initializer. When that fails, each public method returns false without
 * touching native code; otherwise it forwards its arguments and returns true. Device details are
 * taken from Build, and the crash catcher gets an app files directory chosen by external storage
 * state.
 */
package com.linecorp.linecast.appnative;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class NeloNativeService {

    /**
     * Set only after System.loadLibrary returns normally; every public method checks it first.
     */
    private static boolean loaded;

    static {
        loadLibrary();
    }

    private static synchronized void loadLibrary() {
        if (loaded) {
            return;
        }

        if (!loaded) {
            // Catching Throwable lets a missing library, such as an UnsatisfiedLinkError, leave
            // loaded false instead of failing class initialization.
            try {
                System.loadLibrary("app-native");
                loaded = true;
            } catch(Throwable e) {
                // just ignore, it will not be loaded.
            }
        }
    }

    public static boolean initNelo(String project, String projectVersion, String cmdbServiceToken, String cmdbServiceId) {
        if (!loaded) return false;

        // Fixed domain, port 443 and console-log flag 1 are added, and the service id gets a
        // suffix, so "abc" becomes "abc-native".
        initialize_native(project, projectVersion, "symelor-native", cmdbServiceId + "-native", cmdbServiceToken, 443, 1);
        return true;
    }

    public static boolean setAdditionalInformation(String deviceId, String countryCode) {
        if (!loaded) return false;

        // countryCode fills the native locale parameter.
        setAdditionalInformation_native(Build.VERSION.RELEASE, Build.MODEL, deviceId, countryCode);
        return true;
    }

    public static boolean setUserId(String userId) {
        if (!loaded) return false;

        setUserId_native(userId);
        return true;
    }

    public static boolean openCrashCatcher(Context context) {
        if (!loaded) return false;

        File file = null;
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (mounted) {
            file = context.getExternalFilesDir(null);
        } else {
            file = context.getFilesDir();
        }

        // getExternalFilesDir can return null; the catcher is then not opened, yet true is still
        // returned.
        if (file != null) {
            String path = file.getAbsolutePath();
            openCrashCatcher_native(path);
        }
        return true;
    }

    public static boolean closeCrashCatcher() {
        if(!loaded) return false;

        closeCrashCatcher_native();
        return true;
    }

    public static boolean addField(String key, String value) {
        if (!loaded) return false;

        addField_native(key, value);
        return true;
    }

    public static boolean destroy() {
        if (!loaded) return false;

        destroy_native();
        return true;
    }

    private static native void closeCrashCatcher_native();

    private static native void openCrashCatcher_native(String filePath);

    private static native void initialize_native(String product, String version, String domain, String serviceName, String serviceToken, int port, int supportConsoleLog);

    private static native void setUserId_native(String userId);

    private static native void setAdditionalInformation_native(String version, String model, String deviceId, String locale);

    private static native void addField_native(String key, String value);

    private static native void destroy_native();

}
