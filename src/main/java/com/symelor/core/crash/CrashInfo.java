package com.symelor.core.crash;

/**
 * An uncaught exception and the thread it ended, as handed to Nelo2Log.sendCrash.
 */
public final class CrashInfo {
    public final Throwable throwable;
    public final String threadName;

    public CrashInfo(Thread thread, Throwable throwable) {
        this.throwable = throwable;
        this.threadName = thread != null ? thread.getName() : "-";
    }
}
