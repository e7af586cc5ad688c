package com.cyvevik.crash;

/**
 * Log levels of the crash reporter, in increasing severity; a log is sent when the filter's code
 * is not above the log's code (NeloInstance).
 */
public enum LogLevel {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
    FATAL(4);

    public final int code;

    LogLevel(int code) {
        this.code = code;
    }
}
