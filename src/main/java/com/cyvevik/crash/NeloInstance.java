/*
 * Holds the settings and collaborators of one named logger and turns log calls into events. The
 * log paths check that initialized is set, that logging is enabled and that the level passes the
 * filter. They then build an event with sender, tag it with instanceName as its target and enqueue
 * it on NeloLogger's shared file writer; only a throwable flagged as a crash dump is sent at once.
 * flush drains that shared queue and this instance's saved events, routing each event to the
 * sender registered for its target. Every exception is caught inside the log and flush methods, so
 * callers never see one.
 */
package com.cyvevik.crash;

import android.app.Application;
import android.content.Context;

import com.cyvevik.crash.android.BrokenInfo;
import com.cyvevik.crash.exception.NeloException;
import com.e.a.a.device.StringUtils;

import java.util.regex.Pattern;

/**
 * NeloInstance class is each instance of Symelor.
 */
public final class NeloInstance {
    /**
     * Names must start with a letter, followed by letters, digits, '_' or '-': "app_log-2"
     * matches, while "2app" and "_app" do not.
     */
    public final String nameRegex = "[a-zA-Z]+[a-zA-Z0-9_-]*";
    /**
     * Compiled once from nameRegex so each match reuses the same Pattern.
     */
    public final Pattern namePattern = Pattern.compile(nameRegex);

    private final String logTag = "[SYMELOR] NeloLog";

    private String projectName = null, appName = null;
    String installId = null;
    private Application application = null;
    /**
     * Copied into each event's target; NeloLogger.getSender looks the sender up by this name when
     * the event is finally sent.
     */
    private String instanceName = NeloLogger.getDefaultName();
    NeloReporter sender = null;
    FileHandler fileStore = null;
    private boolean flushing = false;
    boolean initialized = false;
    /**
     * Boolean wrappers are tri-state: null means never set, and the getters then fall back to
     * NeloDefaults, as isNeloEnable does here and NeloLogger.isDebug does for debugEnable.
     */
    Boolean neloEnable = null, debugEnable = null;
    private Boolean logcatEnable = null, flushEnable = null, fileSave = null;
    SessionLogMode sendInitLogMode = null;
    private LogLevel logLevelFilter = null;
    SendMode sendMode = null;
    private CrashReportMode uncaughtListener = null;
    /**
     * 1048576 (1024 × 1024) is the same fallback NeloLogger.getMaxFileSize returns; once fileStore
     * exists, its own limit takes precedence over this field.
     */
    int maxFileSize = 1048576;
    private Boolean sendLogEnable = null;

    private Context context = null;

    /*-------------------------------------------------------------------------*/
    // Internal log functions
    /*-------------------------------------------------------------------------*/
    /* package */
    final void logInternal(LogLevel level, String logType, String logSource, String sessionID, Throwable t) {
        sendInternal(level, logType, logSource, sessionID, t);
    }

    /* package */
    final void logCrashFatal(Throwable t, String logType, String logSource, String sessionID, Boolean isCriticalVM) {
        // isCriticalVM decides in sendCrashInternal between sending immediately (true) and
        // queueing (false).
        sendCrashInternal(LogLevel.FATAL, logType, logSource, sessionID, t, isCriticalVM);
    }

    protected final void logFatal(String logType, String logSource) {
        // Used by NeloLogger.putCustomMessage: no session or throwable, and false so the event is
        // queued rather than sent directly.
        sendCrashInternal(LogLevel.FATAL, logType, logSource, null, null, false);
    }

    /*-------------------------------------------------------------------------*/
    // Internal flush functions
    /*-------------------------------------------------------------------------*/
    /* package */
    final void flush() {
        try {
            // Throws when not initialized; the catch at the end turns that into a silent no-op.
            checkInitialized();

            NeloReporter sender = null;
            // The writer is static in NeloLogger and shared by all instances, so this drains
            // events of every target, not just this instance's.
            while (NeloLogger.getFileWriter().size() > 0) {
                final NeloEvent info = NeloLogger.getFileWriter().dequeue();
                // Each event goes to the sender registered under its own target name, which may
                // belong to another instance.
                sender = NeloLogger.getSender(info.target);
                // An unknown target drops the event: it has already been dequeued and is not put
                // back.
                if (sender == null) {
                    continue;
                }

                final SendMode preMode = sender.sendMode;
                // Forces sending regardless of the configured mode and restores it after, even
                // if send throws.
                sender.setSendMode(SendMode.ALL);
                try {
                    // If send throws, the finally restores the mode, then the exception leaves the
                    // loop and the outer catch ends the flush with the remaining events still
                    // queued.
                    sender.send(info);
                } finally {
                    sender.setSendMode(preMode);
                }
            }
            // Events persisted by this instance's fileStore are then resent the same way; a null
            // fileStore throws a NullPointerException here, which is caught below and skips this
            // step.
            for (final NeloEvent info : this.fileStore.loadSavedEvents()) {
                sender = NeloLogger.getSender(info.target);
                if (sender == null) {
                    continue;
                }

                final SendMode preMode = sender.sendMode;
                sender.setSendMode(SendMode.ALL);
                try {
                    sender.send(info);
                } finally {
                    sender.setSendMode(preMode);
                }
            }
        } catch (Exception e) {
            new StringBuilder("[flushInternal] : ").append(e.getMessage());
        }
    }

    /*-------------------------------------------------------------------------*/
    // Private log functions
    /*-------------------------------------------------------------------------*/
    /**
     * send Internal Log
     * @param level
     * @param logType
     * @param logSource
     * @param sessionID
     * @param t
     */
    private void sendInternal(LogLevel level, String logType, String logSource, String sessionID, Throwable t) {
        try {
            checkInitialized();

            if (!isNeloEnable()) {
                return;
            }

            // Passes when the event level's code is at least the filter's code: equal codes pass,
            // and a lower code is dropped.
            if (getLogLevelFilter().code <= level.code) {
                // A null logSource becomes "Nelo Log"; the timestamp is taken now, not when the
                // queued event is later sent.
                final NeloEvent info = sender.createLog(StringUtils.defaultIfNull(logSource, "Nelo Log"), level.name(), logType, sessionID, System.currentTimeMillis(), t);
                // Tagging with this instance's name is what lets flush find the right sender
                // later.
                info.target = instanceName;

                // Queued only; nothing reaches a sender until the queue is drained.
                NeloLogger.getFileWriter().enqueue(info);
            } else {
                new StringBuilder("[SYMELOR] Log did't send to Symelor. because LogLevel filterd, LogLevelFilter : ")
                        .append(getLogLevelFilter().name()).append(" / now LogLevel : ").append(level.name());
            }
        } catch (NeloException e) {
            new StringBuilder("[sendInteranl] : ").append(e.getMessage());
        } catch (Exception e) {
            new StringBuilder("[sendInteranl] : ").append(e.getMessage());
        }
    }

    /**
     * send Crash Log
     * @param level
     * @param logType
     * @param logSource
     * @param sessionID
     * @param t
     */
    private void sendCrashInternal(LogLevel level, String logType, String logSource, String sessionID, Throwable t, Boolean isCrashDump) {
        try {
            checkInitialized();

            if (!isNeloEnable()) {
                return;
            }

            if (getLogLevelFilter().code <= level.code) {
                // This uses the sender field; the local declared below shadows it only inside the
                // crash-dump branch.
                final NeloEvent info = sender.createCrashLog(level, sessionID, logType, logSource, t, isCrashDump);
                info.target = instanceName;

                // isCrashDump is unboxed here, so a null flag throws and is swallowed by the
                // catch, sending nothing; true sends at once through the sender registered under
                // instanceName, and false queues the event like other logs.
                if (isCrashDump) {
                    NeloReporter sender = NeloLogger.getSender(info.target);
                    if (sender != null) {
                        sender.send(info);
                    }
                } else {
                    NeloLogger.getFileWriter().enqueue(info);
                }
            } else {
                new StringBuilder("[SYMELOR] Log did't send to Symelor. because LogLevel filterd, LogLevelFilter : ")
                        .append(getLogLevelFilter().name()).append(" / now LogLevel : ").append(level.name());
            }
        } catch (NeloException e) {
            new StringBuilder("[sendCrashInteranl] : ").append(e.getMessage());
        } catch (Exception e) {
            new StringBuilder("[sendCrashInteranl] : ").append(e.getMessage());
        }
    }

    /**
     * send CrashDump
     * @param level
     * @param logType
     * @param logSource
     * @param sessionID
     * @param info
     */
    /* package */
    final void sendCrashDump(LogLevel level, String logType, String logSource, String sessionID, BrokenInfo info) {
        try {
            checkInitialized();

            if (!isNeloEnable()) {
                return;
            }

            // Taken into a local so every step below works on the same reporter reference.
            final NeloReporter sender = this.sender;
            // Runs before any event is built, so if it throws, nothing is queued.
            sender.validate();
            // info.throwable is read here, so a null info throws and is swallowed; the source
            // given here is replaced by "CrashDump" a few lines down.
            final NeloEvent log = sender.createLog(StringUtils.defaultIfNull(logSource, "Nelo Crash Log"), level.name(), logType, null, System.currentTimeMillis(), info.throwable);
            byte[] bufferData = DeviceInfoCollector.collectDeviceInfo(sender.settings, info.throwable);
            // The device-info bytes are decoded as UTF-8 text and stored under "DmpData".
            log.putCustomMessage("DmpData", new String(bufferData, "UTF-8"));
            log.logSource = "CrashDump";
            // SessionID is attached only when a session was given.
            if (sessionID != null) {
                log.putCustomMessage("SessionID", StringUtils.defaultIfNull(sessionID, "-"));
            }

            // Each logcat buffer (main, radio, events) is attached only when the reporter has it
            // enabled.
            if (sender.logcatMainEnabled) {
                log.putCustomMessage("LogcatMain", sender.getLogcatInfo("main"));
            }

            if (sender.logcatRadioEnabled) {
                log.putCustomMessage("LogcatRadio", sender.getLogcatInfo("radio"));
            }

            if (sender.logcatEventsEnabled) {
                log.putCustomMessage("LogcatEvents", sender.getLogcatInfo("events"));
            }

            log.target = instanceName;
            // Unlike the crash-dump branch of sendCrashInternal, this event is queued, not sent
            // immediately.
            NeloLogger.getFileWriter().enqueue(log);
        } catch (Exception e) {
            new StringBuilder("[sendCrashInteranl] : ").append(e.getMessage());
        }
    }

    /**
     * checkInitialize.
     */
    private void checkInitialized() {
        // Every caller in this class catches this exception, so an uninitialized instance silently
        // drops logs and skips flush.
        if (!initialized) {
            throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
        }
    }

    /**
     * Whether Symelor is enabled. When disabled no log data is sent.
     */
    /* package */
    final boolean isNeloEnable() {
        // null means never set; the shared default from NeloDefaults then decides.
        if (neloEnable != null) {
            return neloEnable;
        }
        return NeloDefaults.DEFAULT_ENABLE_LOGCAT_MAIN;
    }

    /**
     * Current send mode, or the default one if none is set.
     */
    final SendMode getSendMode() {
        if (sendMode != null) {
            return sendMode;
        }
        return NeloDefaults.DEFAULT_SEND_MODE;
    }

    private LogLevel getLogLevelFilter() {
        // Without an explicit filter, NeloDefaults.DEFAULT_LOG_LEVEL is the threshold used by both
        // send paths.
        if (logLevelFilter != null) {
            return logLevelFilter;
        }
        return NeloDefaults.DEFAULT_LOG_LEVEL;
    }
}
