/*
 * Routes every log call to Android logcat and, when listeners are registered, to each of them as
 * one formatted line. All the public static methods are aliases that pick a level, an optional
 * tag, a message and an optional throwable, then call write. write always uses the one shared
 * instance, so a listener added through getInstance receives lines from every alias, including
 * those reached through subclass names. Logcat output happens whether or not any listener exists.
 */
package com.linecorp.linecast.logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log: every line goes to logcat under the caller's tag (or {@link #DEFAULT_TAG}) and,
 * formatted with time, level and tag, to the registered {@link Listener}s (recent-log buffer, UDP
 * and file loggers that the application registers).
 */
public class Logger {

    /** Receives each formatted log line. */
    public interface Listener {
        void onLog(String log);
    }

    /**
     * Used by write whenever the tag is null or empty.
     */
    static final String DEFAULT_TAG = "P7";

    /**
     * The only instance write reads; the protected constructor lets subclasses exist, but their
     * objects' listener lists are never read by write.
     */
    private static final Logger instance = new Logger();

    /**
     * A copy-on-write list, so the loop in write iterates a snapshot and a listener added or
     * removed on another thread mid-log cannot break the iteration.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * SimpleDateFormat is not thread-safe, which is why write formats under a lock on this object.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /** Subclasses only give the same static log calls another name. */
    protected Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    /**
     * Indexed by the Android priority value, VERBOSE 2 through ASSERT 7, so slots 0 and 1 are
     * placeholders. Every priority passed to write must lie in 0 to 7 or the lookup throws.
     */
    private static final char[] LEVELS = {' ', ' ', 'V', 'D', 'I', 'W', 'E', 'A'};

    static void write(int priority, String tag, String message, Throwable throwable) {
        if (tag == null || tag.isEmpty()) {
            tag = DEFAULT_TAG;
        }
        // A null message becomes empty, so a throwable-only call logs just the stack trace.
        String text = message == null ? "" : message;
        if (throwable != null) {
            // With message "x" and a throwable, the text becomes "x", a newline, then the stack
            // trace.
            text = text.isEmpty() ? Log.getStackTraceString(throwable)
                    : text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
        Logger logger = instance;
        // With no listeners, the time formatting and line building below are skipped.
        if (logger.listeners.isEmpty()) {
            return;
        }
        String time;
        synchronized (logger.timeFormat) {
            time = logger.timeFormat.format(new Date());
        }
        // A debug call with no tag and message "hi" yields the time, a space, then "D/P7: hi".
        String line = time + " " + LEVELS[priority] + "/" + tag + ": " + text;
        for (Listener listener : logger.listeners) {
            // Listeners run synchronously on the logging thread; an exception thrown by one
            // reaches the caller and skips the listeners after it.
            listener.onLog(line);
        }
    }

    // verbose

    public static void v(String message) {
        write(Log.VERBOSE, null, message, null);
    }

    public static void v(String tag, String message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String message) {
        write(Log.VERBOSE, null, message, null);
    }

    public static void trace(String message) {
        write(Log.VERBOSE, null, message, null);
    }

    public static void trace(String tag, String message) {
        write(Log.VERBOSE, tag, message, null);
    }

    // debug

    public static void d(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void d(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void debug(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void debugWithTag(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void logDebug(String message) {
        write(Log.DEBUG, null, message, null);
    }

    /**
     * Logs at debug level, not assert, with the given tag.
     */
    public static void a(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void b(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void log(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void log(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    /**
     * Unlike the other log overloads, which use debug, this one logs at error level.
     */
    public static void log(Throwable throwable) {
        write(Log.ERROR, null, null, throwable);
    }

    public static void logWithTag(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void logTagged(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void logMessage(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void logMessage(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void print(String message) {
        write(Log.DEBUG, null, message, null);
    }

    // info

    public static void i(String message) {
        write(Log.INFO, null, message, null);
    }

    public static void i(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void info(String message) {
        write(Log.INFO, null, message, null);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void logTaggedInfo(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void logInfo(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    // warn

    public static void w(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void warn(String message) {
        write(Log.WARN, null, message, null);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void logWarning(String message) {
        write(Log.WARN, null, message, null);
    }

    public static void logFailure() {
        // Always writes the fixed text "failure" under the default tag.
        write(Log.WARN, null, "failure", null);
    }

    public static void logFailure(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    // error

    public static void e(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void error(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(Throwable throwable) {
        write(Log.ERROR, null, null, throwable);
    }

    public static void error(Throwable throwable, String message) {
        write(Log.ERROR, null, message, throwable);
    }

    public static void error(Object value) {
        // String.valueOf turns a null value into the text "null".
        write(Log.ERROR, null, String.valueOf(value), null);
    }

    public static void errorWithMessage(Throwable throwable, String message) {
        write(Log.ERROR, null, message, throwable);
    }

    public static void logError(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void logError(Throwable throwable) {
        write(Log.ERROR, null, null, throwable);
    }

    public static void logError(Throwable throwable, String message) {
        write(Log.ERROR, null, message, throwable);
    }

    public static void exception(Throwable throwable) {
        write(Log.ERROR, null, null, throwable);
    }

    public static void logException(Throwable throwable) {
        write(Log.ERROR, null, null, throwable);
    }

    public static void logException(Throwable throwable, String message) {
        write(Log.ERROR, null, message, throwable);
    }

    public static void logThrowable(Throwable throwable, String message) {
        write(Log.ERROR, null, message, throwable);
    }

    public static void logCrash(Throwable throwable, String message) {
        // The only alias that uses ASSERT, so its formatted line shows level 'A'.
        write(Log.ASSERT, null, message, throwable);
    }
}
