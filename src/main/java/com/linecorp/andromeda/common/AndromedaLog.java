/*
 * Sends each log call to every registered Logger, in registration order. All access to the logger
 * list is synchronized on that list. Dispatch holds the lock while loggers run, so adding or
 * removing a logger waits for any log call in progress. The caller's stack frame is looked up at
 * most once per call, and only when some logger asks for it.
 */
package com.linecorp.andromeda.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class AndromedaLog {
  public enum Level {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    DEFAULT
  }

  public interface Logger {
    /**
     * If true, {@link AndromedaLog} looks up the caller's stack element and passes it to
     * {@link #log}; return false to skip that lookup.
     */
    boolean useCallerElement();

    void log(
        @NonNull Level level,
        @NonNull String tag,
        @NonNull String log,
        @Nullable StackTraceElement callerElement);
  }

  /**
   * Insertion-ordered registry; 3 is only the starting capacity.
   */
  private static final ArrayList<Logger> loggers = new ArrayList<>(3);
  private static final String logClassName = AndromedaLog.class.getName();

  public static void addLogger(@NonNull Logger logger) {
    synchronized (loggers) {
      // Duplicates are found with equals, so registering an equal logger twice still delivers each
      // message once.
      if (loggers.contains(logger)) {
        return;
      }
      loggers.add(logger);
    }
  }

  /**
   * If no instance found, nothing happens.
   */
  public static void removeLogger(@NonNull Logger logger) {
    synchronized (loggers) {
      loggers.remove(logger);
    }
  }

  public static void verbose(@NonNull String tag, @NonNull String log) {
    log(Level.VERBOSE, tag, log);
  }

  public static void debug(@NonNull String tag, @NonNull String log) {
    log(Level.DEBUG, tag, log);
  }

  public static void info(@NonNull String tag, @NonNull String log) {
    log(Level.INFO, tag, log);
  }

  public static void warn(@NonNull String tag, @NonNull String log) {
    log(Level.WARN, tag, log);
  }

  public static void error(@NonNull String tag, @NonNull String log) {
    log(Level.ERROR, tag, log);
  }

  public static void log(@NonNull String tag, @NonNull String log) {
    log(Level.DEFAULT, tag, log);
  }

  private static void log(@NonNull Level level, @NonNull String tag, @NonNull String log) {
    synchronized (loggers) {
      StackTraceElement callerElement = null;
      for (Logger logger : loggers) {
        if (logger.useCallerElement()) {
          // Computed lazily and shared: when two loggers both want it, the stack is walked once.
          if (callerElement == null) {
            callerElement = findCallerElement();
          }
          logger.log(level, tag, log, callerElement);
        } else {
          logger.log(level, tag, log, null);
        }
      }
    }
  }

  @Nullable
  private static StackTraceElement findCallerElement() {
    StackTraceElement result = null;
    StackTraceElement[] list = Thread.currentThread().getStackTrace();
    // Index 0 is skipped, and frames of this class or of classes whose names start with
    // java.lang.Thread are passed over, so the first remaining frame is the code that called
    // verbose, debug or another entry point; returns null if every frame is skipped.
    for (int i = 1; i < list.length; i++) {
      StackTraceElement element = list[i];
      String className = element.getClassName();
      if (TextUtils.equals(className, logClassName)) {
        continue;
      }
      if (className.startsWith("java.lang.Thread")) {
        continue;
      }
      result = element;
      break;
    }
    return result;
  }

  private AndromedaLog() {
    // Restrict instantiation
  }
}
