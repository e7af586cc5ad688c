package com.linecorp.linecast.util;

/** The device's primary ABI; see {@link CpuAbi}. */
public final class CpuAbiUtils {

    private CpuAbiUtils() {
    }

    public static String getCpuAbi() {
        return CpuAbi.getPrimaryAbi();
    }
}
