package com.linecorp.yuki.effect.android;

import com.linecorp.yuki.base.android.YukiDebugService;

/**
 * Log calls of the effect and live engines, written through the native debug log at priority 3
 * (debug and log) or 9 (error) while logging is enabled.
 */
public final class YukiLogger {
    /** Console logging, the mode YukiDebugService starts in. */
    public static final String defaultLogMode = "1";

    /**
     * Parsed from the literal "true", so logging starts enabled.
     */
    private static boolean loggingEnabled = Boolean.parseBoolean("true");

    private YukiLogger() {
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        if (loggingEnabled) {
            YukiDebugService.writeLog(3, tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (loggingEnabled) {
            YukiDebugService.writeLog(9, tag, message);
        }
    }
}
