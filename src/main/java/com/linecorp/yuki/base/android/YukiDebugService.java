/*
 * Keeps debug-logging settings in one eagerly built instance that every static method uses.
 * configure stores the settings and applyDebugProperties pushes them to native code as key/value
 * pairs. writeLog passes each message to a native writer. Both native paths catch any Throwable,
 * so callers never see an exception from them.
 */
package com.linecorp.yuki.base.android;

import android.os.Build;

public final class YukiDebugService {
    private static YukiDebugService instance = new YukiDebugService();

    private boolean enabled;
    private String logMode;
    private String logLevel;
    private String remoteAddress;

    /**
     * These defaults apply until configure replaces them: the mode from DebugLog.defaultMode,
     * level "3", and loopback port 12500.
     */
    private YukiDebugService() {
        enabled = false;
        logMode = DebugLog.defaultMode;
        logLevel = "3";
        remoteAddress = "127.0.0.1:12500";
    }

    public static void configure(final boolean enabled, final String logMode, final String logLevel, final String remoteAddress) {
        // The enabled flag is always overwritten. A null or empty string argument leaves the
        // stored value unchanged, so it does not reset it.
        instance.enabled = enabled;

        if (logMode != null && !logMode.isEmpty()) {
            instance.logMode = logMode;
        }
        if (logLevel != null && !logLevel.isEmpty()) {
            instance.logLevel = logLevel;
        }
        if (remoteAddress != null && !remoteAddress.isEmpty()) {
            instance.remoteAddress = remoteAddress;
        }

        applyDebugProperties(enabled);
    }

    /**
     * This can be called without configure. It then pushes the stored or default values, and the
     * flag that isEnabled reports stays as it was.
     */
    public static void applyDebugProperties(boolean enabled) {
        try {
            if (enabled) {
                instance.setDebugProperty_native("LogMode", instance.logMode);
                instance.setDebugProperty_native("LogLevel", instance.logLevel);
                instance.setDebugProperty_native("LogRemoteAddr", instance.remoteAddress);
                instance.setDebugProperty_native("LogDeviceId", Build.DEVICE);
            } else {
                // Only LogMode is cleared here. The level, address and device properties keep
                // whatever was last sent.
                instance.setDebugProperty_native("LogMode", "0");
            }
        } catch (Throwable throwable) {
            // A failure only prints a stack trace, so a partial update can happen if a later
            // property call throws.
            throwable.printStackTrace();
        }
    }

    /**
     * Returns false when the native call throws, for example an UnsatisfiedLinkError when the
     * native library is not loaded.
     */
    public static boolean writeLog(final int priority, final String tag, final String logString) {
        try {
            return instance.writeLog_native(priority, tag, logString);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isEnabled() {
        return instance.enabled;
    }

    private native void setDebugProperty_native(final String key, final String value);
    private native boolean writeLog_native(final int priority, final String tag, final String logString);
}
