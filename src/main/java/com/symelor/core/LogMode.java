package com.symelor.core;

/**
 * What the crash handler does with an uncaught exception.
 */
public enum LogMode {
    /** Send the crash report without asking, then hand the exception on. */
    SLIENT,
    /** Report nothing; the exception only goes to the previous handler. */
    NONE
}
