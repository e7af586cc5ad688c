/*
 * Reports whether the primary CPU ABI starts with "arm", answering false below API 18 or when the
 * ABI is empty.
 */
package com.linecorp.linecast.util;

import android.os.Build;
import android.text.TextUtils;

public final class CpuUtils {

    public static boolean isArmCpu() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false;

        String cpuAbi = CpuAbi.getPrimaryAbi();
        return !TextUtils.isEmpty(cpuAbi) && cpuAbi.startsWith("arm");
    }
}
