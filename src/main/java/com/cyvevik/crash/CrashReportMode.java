package com.cyvevik.crash;

/**
 * Manage how to handle uncaught error.
 */
public enum CrashReportMode {
    /** Send error report without confirm. */
    SLIENT,
    /** Display dialog before sending error report. */
    DIALOG,
    /** Disable NELO error reporting. */
    NONE
}
