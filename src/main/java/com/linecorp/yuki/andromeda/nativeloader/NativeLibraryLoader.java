/*
 * Loads the yuki-filter native library once per process. It tries the app's native library
 * directory first when a Context supplies it, and falls back to the system search path.
 */
package com.linecorp.yuki.andromeda.nativeloader;

import android.content.Context;

public class NativeLibraryLoader {
    private static final String LOG_TAG = "a";
    private static String nativeLibraryDir;
    /**
     * Set to true only after a successful load, so a failed attempt is retried on the next call.
     */
    private static boolean loaded = false;

    public static boolean loadFilterLibrary(final Context context) {
        if(loaded) {
            return true;
        }

        if(context != null) {
            // A null context keeps whatever directory an earlier call stored.
            nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        }

        loaded = loadLibrary("yuki-filter");
        return loaded;
    }

    private static boolean loadLibrary(final String libraryName) {
        boolean libraryLoaded = false;
        if (nativeLibraryDir != null) {
            try {
                // Builds a path such as <dir>/libyuki-filter.so. Catching Throwable also covers
                // UnsatisfiedLinkError.
                System.load(nativeLibraryDir + "/lib" + libraryName + ".so");
                libraryLoaded = true;
            } catch (final Throwable throwable) {
                libraryLoaded = false;
            }
        }

        // Fall back to the system library search path.
        if (!libraryLoaded) {
            try {
                System.loadLibrary(libraryName);
                libraryLoaded = true;
            } catch (final Throwable throwable) {
            }
        }
        return libraryLoaded;
    }
}
