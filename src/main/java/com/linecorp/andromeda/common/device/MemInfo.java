/*
 * Reads the MemTotal value from /proc/meminfo once, at construction, and keeps it; any read or
 * parse failure gives 0.
 */
package com.linecorp.andromeda.common.device;

import android.text.TextUtils;

import java.io.RandomAccessFile;

public class MemInfo {
    private final long totalSize;

    public MemInfo() {
        totalSize = getTotalMemFromProcMemInfo();
    }

    public long getTotalSize() {
        return totalSize;
    }

    private static long getTotalMemFromProcMemInfo() {
        // mem total
        try (RandomAccessFile fileReader = new RandomAccessFile("/proc/meminfo", "r")) {
            while (true) {
                String line = fileReader.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                // Example: "MemTotal:  3844328 kB" splits at the colon, the kB suffix is removed
                // regardless of case, and 3844328 is returned. The scan stops at end of file or at
                // the first empty line.
                String[] parts = line.split(":");
                if (parts.length >= 2) {
                    if ("MemTotal".equalsIgnoreCase(parts[0].trim().toLowerCase())) {
                        return Long.parseLong(parts[1].replaceAll("(?i)kb", "").trim());
                    }
                }
            }
        } catch (Throwable ignored) {

        }
        return 0L;
    }
}
