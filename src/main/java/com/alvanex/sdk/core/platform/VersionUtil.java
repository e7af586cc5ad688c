package com.alvanex.sdk.core.platform;

import android.os.Build;

/**
 * The platform API level the device helpers check before newer framework calls.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
