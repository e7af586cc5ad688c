package com.cyvevik.crash.android;

import android.os.Build;

/**
 * The platform API level the crash reporter checks before using newer framework calls.
 */
public final class AndroidVersion {
    private AndroidVersion() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
