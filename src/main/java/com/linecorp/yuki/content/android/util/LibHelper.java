/*
 * Loads a native library by first trying the file lib<name>.so in the given directory, then
 * falling back to System.loadLibrary when that fails or no directory is given.
 */
package com.linecorp.yuki.content.android.util;

import androidx.annotation.Keep;

@Keep
public class LibHelper {
    private static final String TAG = "LibHelper";

    public static boolean loadLib(String name, String libDir) {
        boolean loadLib = false;
        if (libDir != null) {
            try {
                System.load(libDir + "/" + "lib" + name + ".so");
                loadLib = true;
            } catch (Throwable t) {
                new StringBuilder("System.load :").append(t);
            }
        }
        if (!loadLib) {
            try {
                System.loadLibrary(name);
                return true;
            } catch (Throwable t2) {
                new StringBuilder("System.loadLibrary :").append(t2);
                // loadLib is always false in this branch, so failure is reported.
                return loadLib;
            }
        }
        return loadLib;
    }
}
