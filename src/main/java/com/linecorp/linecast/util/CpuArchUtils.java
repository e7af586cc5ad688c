package com.linecorp.linecast.util;

/** CPU architecture checks; see {@link CpuUtils}. */
public final class CpuArchUtils {

    private CpuArchUtils() {
    }

    /** Whether the primary ABI is an ARM one (32 or 64 bit). */
    public static boolean isArmDevice() {
        return CpuUtils.isArmCpu();
    }
}
