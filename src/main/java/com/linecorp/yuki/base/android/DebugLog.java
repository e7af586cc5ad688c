/*
 * Routes leveled log calls to YukiDebugService.writeLog only while a static flag is set. Each
 * level maps to a fixed priority number: 3 for debug, 5 for info, 7 for warning and 9 for error.
 */
package com.linecorp.yuki.base.android;

public final class DebugLog {
    /**
     * YukiDebugService also copies this string as its starting log mode.
     */
    public static final String defaultMode = "1";

    private static boolean enabled;

    static {
        String enablePreference = "true";
        // Parsing "true" turns logging on from class load until setEnabled(false) is called.
        enabled = Boolean.parseBoolean(enablePreference);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String tag, String message) {
        // log adds nothing to logDebug, so it writes at priority 3.
        DebugLog.logDebug(tag, message);
    }

    public static void logDebug(String tag, String message) {
        if (enabled) {
            // The boolean that writeLog returns is dropped, so a failed native write goes
            // unnoticed here.
            YukiDebugService.writeLog(3, tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            YukiDebugService.writeLog(5, tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        if (enabled) {
            YukiDebugService.writeLog(7, tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            YukiDebugService.writeLog(9, tag, message);
        }
    }
}
