package com.symelor.core;

import android.app.Application;

import com.symelor.core.crash.CrashInfo;

/**
 * Uncaught-exception handler of the log client. It installs itself as the default handler, keeps
 * the previous one, reports the crash (LogMode.SLIENT) and then hands the exception on.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** How long the report may take before the exception is handed on. */
    private static final long SEND_WAIT_MS = 2000;

    final Thread.UncaughtExceptionHandler previousHandler;
    private final LogBuilder logBuilder;
    private final Application application;
    private final LogMode mode;
    private final boolean saveToFile;

    CrashHandler(LogBuilder logBuilder, Application application, LogMode mode, boolean saveToFile) {
        this.logBuilder = logBuilder;
        this.application = application;
        this.mode = mode;
        this.saveToFile = saveToFile;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        try {
            if (mode == LogMode.SLIENT && ex != null) {
                final CrashInfo crashInfo = new CrashInfo(thread, ex);
                // Sent from its own thread: the crashed thread may be the main thread.
                Thread sender = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Nelo2Log.sendCrash(crashInfo, ex.toString(), "UncaughtException", ex.getMessage());
                    }
                }, "SymelorCrashSender");
                sender.start();
                sender.join(SEND_WAIT_MS);
            }
        } catch (Exception e) {
            new StringBuilder("[CrashHandler] uncaughtException : ").append(e);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }
}
