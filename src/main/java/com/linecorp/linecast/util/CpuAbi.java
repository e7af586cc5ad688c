package com.linecorp.linecast.util;

import android.os.Build;

/*
 * Returns the device's primary ABI.
 * SUPPORTED_ABIS was introduced in API 21; older versions only provide CPU_ABI.
 */

public final class CpuAbi {

    public static String getPrimaryAbi() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Build.CPU_ABI;
        } else {
            String[] abis = Build.SUPPORTED_ABIS;

            // An empty ABI list returns null, so callers must handle null.
            if (abis.length != 0) {
                return Build.SUPPORTED_ABIS[0];
            } else {
                return null;
            }
        }
    }

}
