/*
 * Loads the two native libraries and records the outcome in static flags. prepareService takes the
 * app's native library directory and passes it to loadLib. loadLib first loads absolute paths
 * under that directory and falls back to the system library search if either load fails. prepared
 * is set only on success and is never reset.
 */
package com.linecorp.yuki.sensetime;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.Keep;

public class STNativeFactory {
  public static final String LIB_NAME_ST_MOBILE = "st_mobile";
  public static final String LIB_NAME_ST_MOBILE_JNI = "stmobile_jni";

  public static final String TAG = "STNativeFactory";

  private static boolean prepared = false;
  private static boolean libLoaded = false;

  @Keep
  public static boolean loadLib(String path) {
    boolean result = false;
    if (path != null) {
      try {
        // If either absolute load throws, result stays false and the fallback loads both libraries
        // by name.
        System.load(path + "/lib" + LIB_NAME_ST_MOBILE + ".so");
        System.load(path + "/lib" + LIB_NAME_ST_MOBILE_JNI + ".so");
        result = true;
      } catch (Throwable e) {
        // fall back to System.loadLibrary below
      }
    }
    if (!result) {
      try {
        System.loadLibrary(LIB_NAME_ST_MOBILE);
        System.loadLibrary(LIB_NAME_ST_MOBILE_JNI);
        result = true;
      } catch (Throwable e) {
        // libraries unavailable, result stays false
      }
    }
    // Reflects the last call only, so a later failing call clears a previous success.
    libLoaded = result;
    return result;
  }

  @Keep
  public static boolean isLibLoaded() {
    return libLoaded;
  }

  @Keep
  public static boolean prepareService(Context context) {
    if (context == null) return false;

    ApplicationInfo applicationInfo = context.getApplicationInfo();
    if (applicationInfo == null) return false;

    // A null nativeLibraryDir still reaches loadLib, which then goes straight to the name-based
    // fallback.
    if (!loadLib(applicationInfo.nativeLibraryDir)) {
      return false;
    }

    prepared = true;
    return true;
  }

  @Keep
  public static boolean isPrepared() {
    return prepared;
  }

}
