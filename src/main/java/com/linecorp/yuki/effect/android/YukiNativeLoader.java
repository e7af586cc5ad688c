/*
 * Loads the native libraries: first Kuru's, skipped when already loaded, then six libraries from
 * libraryPath by absolute file. When libraryPath is null or any file load throws, it falls back to
 * loading them by name. The result is true only when both stages succeed, and it is kept in loaded
 * for isLibLoaded. Both methods synchronize on the class.
 */
package com.linecorp.yuki.effect.android;

import androidx.annotation.Keep;

import com.linecorp.kuru.KuruNativeLoader;

@Deprecated
final class YukiNativeLoader {
    private static final String TAG = "YukiNativeLoader";
    private static boolean loaded = false;

    @Keep
    public static synchronized boolean loadLib(String libraryPath) {
        final boolean kuruNativeLoaded;
        if (KuruNativeLoader.isLibLoaded()) {
            kuruNativeLoaded = true;
        } else {
            kuruNativeLoaded = KuruNativeLoader.loadLib(libraryPath);
        }

        boolean loadResult = false;

        // A failure partway leaves the earlier libraries loaded, and the fallback below then tries
        // all six again by name.
        if (libraryPath != null) {
            try {
                System.load(libraryPath + "/libst_mobile.so");
                System.load(libraryPath + "/libstmobile_jni.so");
                System.load(libraryPath + "/libyuki-content.so");
                System.load(libraryPath + "/libyuki-effect.so");
                System.load(libraryPath + "/libyuki-camera-effect.so");
                System.load(libraryPath + "/libyuki-filter.so");
                loadResult = true;
            } catch (Throwable t) {
                StringBuilder log = new StringBuilder();
                log.append("System.load :").append(t);
            }
        }

        if (!loadResult) {
            try {
                System.loadLibrary("st_mobile");
                System.loadLibrary("stmobile_jni");
                System.loadLibrary("yuki-content");
                System.loadLibrary("yuki-effect");
                System.loadLibrary("yuki-camera-effect");
                System.loadLibrary("yuki-filter");
                loadResult = true;
            } catch (Throwable t) {
                StringBuilder log = new StringBuilder();
                log.append("System.loadLibrary :").append(t);
            }
        }

        // Both flags are already computed, so & gives the same result as &&; for example, Kuru
        // loaded but these failed yields false.
        loaded = loadResult & kuruNativeLoaded;
        return loaded;
    }

    @Keep
    public static synchronized boolean isLibLoaded() {
        return loaded;
    }

}
