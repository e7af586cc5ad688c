package com.linecorp.kuru;

import android.content.Context;

/**
 * Loads the Kuru rendering engine's native library (libkuru.so), which the yuki effect libraries
 * link against. The library is not shipped with this app, so loading fails and callers see false.
 */
public final class KuruNativeLoader {
    private static final String LIBRARY = "kuru";
    private static boolean libLoaded = false;

    private KuruNativeLoader() {
    }

    public static synchronized boolean isLibLoaded() {
        return libLoaded;
    }

    /**
     * Loads from libraryPath when it is given, otherwise from the default search path.
     */
    public static synchronized boolean loadLib(String libraryPath) {
        if (libLoaded) {
            return true;
        }
        try {
            if (libraryPath != null) {
                System.load(libraryPath + "/lib" + LIBRARY + ".so");
            } else {
                System.loadLibrary(LIBRARY);
            }
            libLoaded = true;
        } catch (Throwable t) {
            libLoaded = false;
        }
        return libLoaded;
    }

    /**
     * Loads the library from the app's native library directory; false when it can't be loaded.
     */
    public static boolean prepareService(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }
        return loadLib(context.getApplicationInfo().nativeLibraryDir);
    }
}
