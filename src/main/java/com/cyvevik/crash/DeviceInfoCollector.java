/*
 * Builds a plain-text crash report in memory and returns it as bytes: build properties, package
 * name, heap use, system and per-process memory, internal data disk usage, displays and finally
 * the stack trace, written section after section through one PrintStream. neloHandle, its context
 * and crashError may each be null; sections that need them print "No Information" or are left out.
 * An exception in any section stops the remaining sections, appends an error line and still
 * returns what was written. Text uses the platform default charset because the PrintStream is
 * created without one.
 */
package com.cyvevik.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.e.a.a.device.DisplayInfo;
import com.e.a.a.device.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * Collects device, memory, disk and display information and the stack trace of a crash as text.
 */
final class DeviceInfoCollector {

    public static byte[] collectDeviceInfo(final NeloHandle neloHandle, final Throwable crashError) {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream out = new PrintStream(baos);

        try {
            out.println("Product: " + android.os.Build.PRODUCT);
            out.println("CPU_ABI: " + android.os.Build.CPU_ABI);
            out.println("TAGS: " + android.os.Build.TAGS);
            out.println("VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE);
            out.println("MODEL: " + android.os.Build.MODEL);
            out.println("SDK: " + android.os.Build.VERSION.SDK_INT);
            out.println("VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
            out.println("DEVICE: " + android.os.Build.DEVICE);
            out.println("DISPLAY: " + android.os.Build.DISPLAY);
            out.println("BRAND: " + android.os.Build.BRAND);
            out.println("BOARD: " + android.os.Build.BOARD);
            out.println("FINGERPRINT: " + android.os.Build.FINGERPRINT);

            if (neloHandle != null) {
                // The package line is written only when a context exists and reports a package
                // name.
                if (neloHandle.context != null && !StringUtils.isNullOrEmpty(neloHandle.context.getPackageName())) {
                    out.println("PACKAGE: " + neloHandle.context.getPackageName());
                }
            }

            out.println("ID: " + android.os.Build.ID);
            out.println("MANUFACTURER: " + android.os.Build.MANUFACTURER);
            out.println("USER: " + android.os.Build.USER);

            // Runtime reports bytes; dividing by 1024 gives kB, and used is total minus free.
            // Example: total 8,388,608 and free 2,097,152 bytes print total 8192, used 6144 and
            // free 2048 kB.
            final int t = (int) (Runtime.getRuntime().totalMemory() / 1024);
            final int f = (int) (Runtime.getRuntime().freeMemory() / 1024);
            out.println("[Runtime memory] total: " + t + "kB, used: " + (t - f) + "kB, free: " + f + "kB");

            if (neloHandle != null) {
                if (neloHandle.context != null) {
                    // availMem is in bytes and converted to kB the same way; without a handle,
                    // context or ActivityManager a single "No Information" line is written
                    // instead.
                    final ActivityManager am = (ActivityManager) neloHandle.context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                        am.getMemoryInfo(mi);
                        out.println("[MemoryInfo] availMem: " + (int) (mi.availMem / 1024) + "kB, lowMemory: " + mi.lowMemory);
                    } else {
                        out.println("[MemoryInfo] No Information");
                    }
                } else {
                    out.println("[MemoryInfo] No Information");
                }
            } else {
                out.println("[MemoryInfo] No Information");
            }

            final Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            // Debug.MemoryInfo values are already in kB, so they are printed unconverted.
            android.os.Debug.getMemoryInfo(memInfo);
            out.println("[Debug.MemoryInfo] dalvikPss: " + memInfo.dalvikPss +
                    "kB, dalvikPrivateDirty: " + memInfo.dalvikPrivateDirty +
                    "kB, dalvikSharedDirty: " + memInfo.dalvikSharedDirty +
                    "kB, nativePss: " + memInfo.nativePss +
                    "kB, nativePrivateDirty: " + memInfo.nativePrivateDirty +
                    "kB, nativeSharedDirty: " + memInfo.nativeSharedDirty +
                    "kB, otherPss: " + memInfo.otherPss +
                    "kB, otherPrivateDirty: " + memInfo.otherPrivateDirty +
                    "kB, otherSharedDirty: " + memInfo.otherSharedDirty + "kB");

            final File disk = Environment.getDataDirectory();

            // Own try, so a StatFs failure only swaps the disk line for "No information" and the
            // display and stack trace still follow.
            try {
                if (disk != null) {
                    final StatFs s = new StatFs(disk.getPath());
                    // Held as long so the products cannot overflow int. Example: block size 4096
                    // and 1,000,000 blocks give 4,096,000,000 bytes, printed as 4,000,000 kB
                    // total; used is (count minus available) times block size.
                    final long bs = s.getBlockSize();
                    final long bc = s.getBlockCount();
                    final long fb = s.getAvailableBlocks();

                    out.println(new StringBuilder("[DiskInfo.").append("Internal Disk")
                            .append("]")
                            .append(" total: ")
                            .append(((bs * bc) / 1024))
                            .append("kB, used: ")
                            .append((((bc - fb) * bs) / 1024))
                            .append("kB, free: ")
                            .append(((fb * bs) / 1024))
                            .append("kB")
                            .toString());
                } else {
                    out.println(new StringBuilder("[DiskInfo.").append("Internal Disk")
                            .append("]")
                            .append(" No information")
                            .toString());
                }
            } catch (Exception e) {
                out.println(new StringBuilder("[DiskInfo] ")
                        .append("Internal Disk")
                        .append(" No information")
                        .toString());
            }

            // Print Display Information.
            if (neloHandle != null) {
                if (neloHandle.context != null) {
                    // print adds no line break after the display description.
                    out.print("[Display] " + DisplayInfo.describeDisplays(neloHandle.context));
                }
            }

            // Print StackTrace
            if (crashError != null) {
                // The stack trace goes last, after every device section.
                crashError.printStackTrace(out);
            }

        } catch (Exception ex) {
            out.println(new StringBuilder("[DeviceInfo] getDeviceInformationString error occur : ").append(ex.getMessage()).toString());
        }

        // Closing flushes the PrintStream so toByteArray sees every line.
        out.close();

        return baos.toByteArray();
    }
}
