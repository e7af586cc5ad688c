/*
 * Sends log messages to the native debug log (YukiDebugService.writeLog) with a fixed priority per method, only
 * while logging is enabled. The first argument, named level, passes through unchanged as the
 * second log argument; YukiStickerService puts its class name there.
 */
package com.linecorp.yuki.effect.android;

public final class YukiLog2 {
    public static final String version = "1";

    /**
     * Parsed from the literal "true", so logging starts enabled.
     */
    private static boolean loggingEnabled = Boolean.parseBoolean("true");

    public static void verbose(String level, String message) {
        // Has no priority of its own and logs at the debug priority.
        debug(level, message);
    }

    public static void debug(String level, String message) {
        if (loggingEnabled) {
            com.linecorp.yuki.base.android.YukiDebugService.writeLog(3, level, message);
        }
    }

    public static void warn(String level, String message) {
        if (loggingEnabled) {
            com.linecorp.yuki.base.android.YukiDebugService.writeLog(5, level, message);
        }
    }

    public static void error(String level, String message) {
        if (loggingEnabled) {
            com.linecorp.yuki.base.android.YukiDebugService.writeLog(7, level, message);
        }
    }

    public static void fatal(String level, String message) {
        if (loggingEnabled) {
            com.linecorp.yuki.base.android.YukiDebugService.writeLog(9, level, message);
        }
    }
}
