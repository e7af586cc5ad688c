/*
 * Holds logging defaults, mode constants and a switch set by setUseYukiLog. d, i, e and w have
 * empty bodies, so no call here produces output, including v, which forwards to d.
 */
package com.linecorp.yuki.sensetime.util;

public final class YukiLog {
    /**
     * The defaults are strings: DefaultLogMode "1" equals kLogModeConsole and DefaultLogLevel "3"
     * equals LOG_LEVEL_DEBUG.
     */
    public static final String DefaultUseYukiLog = "true";
    public static final String DefaultLogMode = "1";
    public static final String DefaultLogLevel = "3";
    public static final String DefaultLogRemoteAddr = "127.0.0.1:12500";
    public static final int kLogModeNone = 0;
    public static final int kLogModeConsole = 1;
    public static final int kLogModeFile = 2;
    public static final int kLogModeUDP = 3;

    private static final int LOG_LEVEL_DEBUG = 3;
    private static final int LOG_LEVEL_INFO = 5;
    private static final int LOG_LEVEL_WARN = 7;
    private static final int LOG_LEVEL_ERROR = 9;

    public static final int kLogModeDebug = 4;

    /**
     * Starts true, parsed from DefaultUseYukiLog.
     */
    private static boolean sUseYukiLog = Boolean.parseBoolean(DefaultUseYukiLog);

    public static void setUseYukiLog(boolean on) { sUseYukiLog = on; }

    public static void v(String tag, String log) { d(tag, log); }

    public static void d(String tag, String log) {
    }

    public static void i(String tag, String log) {
    }

    public static void e(String tag, String log) {
    }

    public static void w(String tag, String log) {
    }
}
