/*
 * Constants for default logger settings and the names of log fields.
 */
package com.cyvevik.crash;

/**
 * NELO 기본 설정값입니다.
 */
public final class NeloDefaults {

    /**
     * 26 field keys; capitalisation differs between keys, such as "logType" and "LogcatMain", and
     * is kept exactly as written.
     */
    public static final String[] LOG_KEYS = new String[] {
            "body",
            "Carrier",
            "Cause",
            "CountryCode",
            "DeviceModel",
            "DmpData",
            "errorCode",
            "Exception",
            "host",
            "Locale",
            "Location",
            "logSource",
            "logType",
            "LogcatEvents",
            "LogcatMain",
            "LogcatRadio",
            "logLevel",
            "NeloSDK",
            "NetworkType",
            "Platform",
            "projectName",
            "projectVersion",
            "Rooted",
            "sendTime",
            "SessionID",
            "UserId"
    };

    /** Default value of enableLogcatMain */
    public static final Boolean DEFAULT_ENABLE_LOGCAT_MAIN = Boolean.TRUE;

    /** Default value of enableLogcatRadio */
    public static final Boolean DEFAULT_ENABLE_LOGCAT_RADIO = Boolean.FALSE;

    /** Default value of enableLogcatEvents */
    public static final Boolean DEFAULT_ENABLE_LOGCAT_EVENTS = Boolean.FALSE;

    /**
     * Same types as the sendInitLog and logLevel fields of Nelo2Configuration, which start as
     * null.
     */
    public static final SessionLogMode DEFAULT_SEND_INIT_LOG = SessionLogMode.NONE;

    public static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.DEBUG;

    /** Default send mode */
    public static final SendMode DEFAULT_SEND_MODE = SendMode.ALL;

    /** Default crash report mode */
    public static final CrashReportMode DEFAULT_REPORT_MODE = CrashReportMode.SLIENT;
}
