/*
 * Static front end for the crash logger, keyed by instance name. Each NeloInstance lives in a
 * lazily created name map. The public log calls and setters all target the default name: log calls
 * return early when no instance is registered under it, and otherwise delegate to that instance,
 * which queues events on the shared static fileWriter. Setters write the live instance when one
 * exists and also record the value in per-name maps on a private singleton; getters prefer the
 * instance, then the map, then a default. setUncaughtListener also swaps the process-wide
 * uncaught-exception handler.
 */
package com.cyvevik.crash;

import android.app.Application;
import android.content.Context;

import com.obnotix.report.annotation.DialogResources;
import com.cyvevik.crash.android.BrokenInfo;
import com.e.a.a.device.StringUtils;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * NeloLogger class using static method.  It makes enable to easy-write
 * Nelo Logger.
 */
public final class NeloLogger {

    /**
     * Holds the per-name setting maps and the listener below; the static methods reach them
     * through this one object.
     */
    private static final NeloLogger instance = new NeloLogger();

    private static LogSendThread sessionWriter;
    /**
     * Shared by every NeloInstance: the log paths enqueue into it and NeloInstance.flush drains
     * it.
     */
    private static LogQueue fileWriter;
    /**
     * The CrashHandler built by setUncaughtListener, or null after it has been handed back.
     */
    private static CrashHandler uncaughtHandler = null;

    private static Nelo2Configuration config = null;

    /** application **/
    private static Application application = null;
    static Context appContext = null;

    /** Default instance name **/
    private static String defaultInstanceName = "NELO_Default";

    /**
     * Created on first access by getInstances; keys are instance names.
     */
    private static HashMap<String, NeloInstance> instances = null;

    protected static String sdkVersion = "";

    /**
     * Returns the live map rather than a copy, so entries put here are exactly what getInstance
     * and findInstance see.
     */
    public static HashMap<String, NeloInstance> getInstances() {
        if (instances == null) {
            instances = new HashMap<String, NeloInstance>();
        }
        return instances;
    }

    /** mutex lock **/
    private final Lock lock = new ReentrantLock();

    /**
     * Getter by config for apply to instance Object.
     */
    protected static Nelo2Configuration getConfig() {
        // Built once. If application is set at the first call, the DialogResources annotation on
        // its class is read; otherwise null is passed, and that config stays cached even after
        // application is set.
        if (config == null) {
            if (NeloLogger.application != null) {
                config = new Nelo2Configuration(NeloLogger.application.getClass().getAnnotation(DialogResources.class));
            } else {
                config = new Nelo2Configuration(null);
            }
        }
        return config;
    }

    protected static LogQueue getFileWriter() {
        return fileWriter;
    }

    /**
     * Settings recorded by the setters for each name; the getters read them only while no
     * NeloInstance is registered under that name.
     */
    private HashMap<String, Boolean> enabledMap = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> debugMap = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> fileSaveMap = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> logcatMap = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> sendLogMap = new HashMap<String, Boolean>();
    private HashMap<String, SessionLogMode> sendInitLogMap = new HashMap<String, SessionLogMode>();
    private HashMap<String, LogLevel> levelMap = new HashMap<String, LogLevel>();
    private HashMap<String, SendMode> sendModeMap = new HashMap<String, SendMode>();
    private CrashReportMode uncaughtListener = null;
    private HashMap<String, Integer> maxFileSizeMap = new HashMap<String, Integer>();

    public static int getMaxFileSize() {
        return getMaxFileSize(NeloLogger.getDefaultName());
    }

    /**
     * Order: a registered instance's fileStore limit, else its maxFileSize field; the map only
     * when no instance exists; else 1048576. E.g. setMaxFileSize(2048) before registration makes
     * this return 2048 from the map.
     */
    public static int getMaxFileSize(String name) {
        int defaultVal = 1048576;
        try {
            final NeloLogger logger = NeloLogger.instance;
            NeloInstance instance = NeloLogger.findInstance(name);
            if (instance != null) {
                if (instance.fileStore != null) {
                    return instance.fileStore.getMaxFileSize();
                } else {
                    return instance.maxFileSize;
                }
            } else {
                if (logger.maxFileSizeMap.get(name) != null) {
                    return logger.maxFileSizeMap.get(name);
                }
            }
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] getMaxFileSize > error occur : ").append(e.getMessage());
        }
        // Reached when there is neither an instance nor a map entry, or when the lookup threw.
        return defaultVal;
    }

    /**
     * get default name
     */
    public static String getDefaultName() {
        return NeloLogger.defaultInstanceName;
    }

    /**
     * get instance by name
     */
    protected static NeloInstance getInstance(String name) {
        // Any lookup failure is swallowed, so the caller sees the same "uninitialized"
        // RuntimeException as for a missing name.
        try {
            NeloInstance instance = NeloLogger.getInstances().get(name);
            if (instance != null) {
                return instance;
            }
        } catch (Exception e) {
            // Empty block (do nothing)
        }
        throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
    }

    /**
     * Find instance by name without the initialization check, null if absent
     */
    private static NeloInstance findInstance(String name) {
        // Unlike getInstance, this returns null instead of throwing, which the getters and setters
        // rely on to fall back to the maps.
        return NeloLogger.getInstances().get(name);
    }

    /**
     * Check Initialze state
     */
    private static boolean isInitialized(String name) {
        // True when an instance is registered under name, whether or not its initialized flag is
        // set; the exception from getInstance is caught and means false.
        try {
            return NeloLogger.getInstance(name) != null;
        } catch (Exception e) {
            new StringBuilder("[Symelor] Nelo need initialized. : ").append(e.getMessage());
        }
        return false;
    }

    /**
     * get sender by instance name
     */
    protected static NeloReporter getSender(String name) {
        // Null both for an unknown name and when the registered instance's sender field is null;
        // NeloInstance skips the event in either case.
        try {
            if (!NeloLogger.isInitialized(name)) {
                return null;
            }
            return NeloLogger.getInstance(name).sender;
        } catch (Exception e) {
            new StringBuilder("[Symelor] Nelo need initialized. : ").append(e.getMessage());
        }
        return null;
    }

    /**
     * Sends a FATAL log with the given key as log type and value as log source.
     * @param key Input key
     * @param value Input value
     */
    public static void putCustomMessage(String key, String value) {
        // Goes through logFatal to sendCrashInternal with the crash-dump flag false, so the event
        // is queued rather than sent directly.
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        NeloLogger.getInstance(NeloLogger.getDefaultName()).logFatal(key, value);
    }

    /**
     * Check whether debug mode is on for the default instance.
     * @return boolean true or false
     */
    public static boolean isDebug() {
        return NeloLogger.isDebug(NeloLogger.getDefaultName());
    }

    /**
     * get Debug
     * @return
     */
    private static boolean isDebug(String name) {
        // When an instance exists but its debugEnable is null, the map is skipped and this default
        // is returned.
        boolean defaultVal = NeloDefaults.DEFAULT_ENABLE_LOGCAT_RADIO;
        try {
            final NeloLogger logger = NeloLogger.instance;
            NeloInstance instance = NeloLogger.findInstance(name);
            if (instance != null) {
                if (instance.debugEnable != null) {
                    return instance.debugEnable;
                }
            } else {
                if (logger.debugMap.get(name) != null) {
                    return logger.debugMap.get(name);
                }
            }
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] getDebug > error occur : ").append(e.getMessage());
        }
        return defaultVal;
    }

    /**
     * get Send Init Log
     * @return
     */
    public static SessionLogMode getSendInitLog() {
        return NeloLogger.getSendInitLog(NeloLogger.getDefaultName());
    }

    private static SessionLogMode getSendInitLog(String name) {
        SessionLogMode defaultVal = NeloDefaults.DEFAULT_SEND_INIT_LOG;
        try {
            final NeloLogger logger = NeloLogger.instance;
            NeloInstance instance = NeloLogger.findInstance(name);
            if (instance != null) {
                // Same lookup order as isDebug: an instance with a null mode falls straight to the
                // default, without consulting the map.
                if (instance.sendInitLogMode != null) {
                    return instance.sendInitLogMode;
                }
            } else {
                if (logger.sendInitLogMap.get(name) != null) {
                    return logger.sendInitLogMap.get(name);
                }
            }
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] getSendInitLog > error occur : ").append(e.getMessage());
        }
        return defaultVal;
    }

    /**
     * get Nelo Enable
     * @return
     */
    public static boolean isNeloEnable() {
        return NeloLogger.isNeloEnable(NeloLogger.getDefaultName());
    }

    /**
     * get Nelo Enable by name
     * @param name
     * @return
     */
    private static boolean isNeloEnable(String name) {
        boolean defaultVal = NeloDefaults.DEFAULT_ENABLE_LOGCAT_MAIN;
        try {
            final NeloLogger logger = NeloLogger.instance;
            NeloInstance instance = NeloLogger.findInstance(name);
            if (instance != null) {
                // The instance applies its own fallback, so the map is never consulted once an
                // instance is registered.
                return instance.isNeloEnable();
            } else {
                if (logger.enabledMap.get(name) != null) {
                    return logger.enabledMap.get(name);
                }
            }
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] getNeloEnable > error occur : ").append(e.getMessage());
        }
        return defaultVal;
    }

    public static SendMode getNeloSendMode() {
        return NeloLogger.getNeloSendMode(NeloLogger.getDefaultName());
    }

    private static SendMode getNeloSendMode(String name) {
        SendMode defaultVal = NeloDefaults.DEFAULT_SEND_MODE;
        try {
            final NeloLogger logger = NeloLogger.instance;
            NeloInstance instance = NeloLogger.findInstance(name);
            if (instance != null) {
                // Delegates to the instance's own default, as isNeloEnable does.
                return instance.getSendMode();
            } else {
                if (logger.sendModeMap.get(name) != null) {
                    return logger.sendModeMap.get(name);
                }
            }
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] getNeloSendMode > error occur : ").append(e.getMessage());
        }
        return defaultVal;
    }

    public static boolean isInitialized() {
        // Registration and the instance's initialized flag are separate, and both must hold; the
        // && keeps getInstance from being called, and throwing, when nothing is registered.
        return NeloLogger.isInitialized(NeloLogger.getDefaultName()) && NeloLogger.getInstance(NeloLogger.getDefaultName()).initialized;
    }

    /**
     * Writes to the live instance and its fileStore so the new limit applies immediately, and
     * always records the value in the map as well.
     */
    public static void setMaxFileSize(int max) {
        try {
            final NeloLogger logger = NeloLogger.instance;
            NeloInstance instance = NeloLogger.findInstance(NeloLogger.getDefaultName());
            if (instance != null) {
                instance.maxFileSize = max;
                if (instance.fileStore != null) {
                    instance.fileStore.setMaxFileSize(max);
                }
            }
            logger.maxFileSizeMap.put(NeloLogger.getDefaultName(), max);
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] setMaxFileSize > error occur : ").append(e.getMessage());
        }
    }

    public static void logInfo(Throwable t, String logType, String logSource, String sessionID) {
        // An unregistered default name makes this a no-op; the instance then applies its own
        // enable and level checks.
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        NeloLogger.getInstance(NeloLogger.getDefaultName()).logInternal(LogLevel.INFO, logType, logSource, sessionID, t);
    }

    /**
     * Send log to Symelor as warn format. If the level passes the filter it is
     * queued for sending to the Symelor server.
     * @param t Throwable object
     * @param logType log type
     * @param logSource log source
     * @param sessionID sessionID
     */
    public static void logWarn(Throwable t, String logType, String logSource, String sessionID) {
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        NeloLogger.getInstance(NeloLogger.getDefaultName()).logInternal(LogLevel.WARN, logType, logSource, sessionID, t);
    }

    /**
     * Send log to Symelor as error format. If the level passes the filter it is
     * queued for sending to the Symelor server.
     * @param t Throwable object
     * @param logType log type
     * @param logSource log source
     * @param sessionID sessionID
     */
    public static void logError(Throwable t, String logType, String logSource, String sessionID) {
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        NeloLogger.getInstance(NeloLogger.getDefaultName()).logInternal(LogLevel.ERROR, logType, logSource, sessionID, t);
    }

    /**
     * Send log to Symelor as fatal format. If the level passes the filter it is
     * queued for sending to the Symelor server.
     * @param t Throwable object
     * @param logType log type
     * @param logSource log source
     * @param sessionID sessionID
     */
    public static void logFatal(Throwable t, String logType, String logSource, String sessionID) {
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        NeloLogger.getInstance(NeloLogger.getDefaultName()).logInternal(LogLevel.FATAL, logType, logSource, sessionID, t);
    }

    /**
     * Send Throwable log to Symelor with the FATAL level.
     * @param t Throwable object
     * @param logType log type
     * @param logSource log source
     * @param sessionID sessionID
     */
    public static void logThrowable(Throwable t, String logType, String logSource, String sessionID) {
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        // Takes the crash path with the flag false, so the event is queued like other logs rather
        // than sent immediately.
        NeloLogger.getInstance(NeloLogger.getDefaultName()).logCrashFatal(t, logType, logSource, sessionID, false);
    }

    protected static void logCrashDump(BrokenInfo info, String logType, String logSource, String sessionID) {
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            return;
        }
        // The dump is built and queued by NeloInstance.sendCrashDump, with BrokenInfo supplying
        // the throwable.
        NeloLogger.getInstance(NeloLogger.getDefaultName()).sendCrashDump(LogLevel.FATAL, logType, logSource, sessionID, info);
    }

    protected static String getInstallId() {
        if (!NeloLogger.isInitialized(NeloLogger.getDefaultName())) {
            // Empty string when the default instance is not registered.
            return "";
        }

        NeloInstance i = NeloLogger.getInstance(NeloLogger.getDefaultName());
        // Generated once per instance: the text of a random UUID, upper-cased and cached on the
        // instance for later calls.
        if (i.installId == null) {
            i.installId = StringUtils.defaultIfNull(UUID.randomUUID(), "-").toUpperCase();
        }
        return i.installId;
    }

    /**
     * set Debug
     * @param debug
     */
    public static void setDebug(boolean debug) {
        try {
            final NeloLogger logger = NeloLogger.instance;

            NeloInstance instance = NeloLogger.findInstance(NeloLogger.getDefaultName());
            if (instance != null) {
                instance.debugEnable = debug;
            }
            // Recorded in the map even when an instance exists, so the map and the instance hold
            // the same value.
            logger.debugMap.put(NeloLogger.getDefaultName(), debug);
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] setDebug > error occur : ").append(e.getMessage());
        }
    }

    public static void setSendInitLog(SessionLogMode mode) {
        try {
            final NeloLogger logger = NeloLogger.instance;

            NeloInstance instance = NeloLogger.findInstance(NeloLogger.getDefaultName());
            if (instance != null) {
                instance.sendInitLogMode = mode;
            }
            logger.sendInitLogMap.put(NeloLogger.getDefaultName(), mode);
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] setSendInitLog > error occur : ").append(e.getMessage());
        }
    }

    public static void setNeloEnable(boolean enable) {
        try {
            final NeloLogger logger = NeloLogger.instance;

            NeloInstance instance = NeloLogger.findInstance(NeloLogger.getDefaultName());
            if (instance != null) {
                instance.neloEnable = enable;
            }
            logger.enabledMap.put(NeloLogger.getDefaultName(), enable);
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] setNeloEnable > error occur : ").append(e.getMessage());
        }
    }

    public static void setNeloSendMode(SendMode mode) {
        try {
            final NeloLogger logger = NeloLogger.instance;

            NeloInstance instance = NeloLogger.findInstance(NeloLogger.getDefaultName());
            if (instance != null) {
                instance.sendMode = mode;

                // Also pushes the mode into the live sender so sends use it at once; flush
                // overrides it with ALL only while draining.
                if (instance.sender != null) {
                    instance.sender.setSendMode(mode);
                }
            }
            logger.sendModeMap.put(NeloLogger.getDefaultName(), mode);
        } catch (Exception e) {
            new StringBuilder("[SYMELOR] setNeloSendMode > error occur : ").append(e.getMessage());
        }
    }

    public static void setUncaughtListener(CrashReportMode listener) {
        NeloLogger logger = NeloLogger.instance;

        if (uncaughtHandler != null) {
            // Reverts only when this class's handler is still the process default and it kept a
            // previous handler. If another handler replaced it, or no previous one was kept,
            // uncaughtHandler stays set and no new handler is built below.
            if (uncaughtHandler == Thread.getDefaultUncaughtExceptionHandler()) {
                // hand the default handler back to the one kept by the crash handler
                if (uncaughtHandler.defaultHandler != null) {
                    Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler.defaultHandler);
                    uncaughtHandler = null;
                }
            }
        }

        logger.uncaughtListener = listener;

        // A new CrashHandler is built only when none is held and the current default is not
        // already a CrashHandler. E.g. a second call, with the earlier handler still the default,
        // first restores the previous default and then builds a fresh handler carrying the new
        // listener.
        if (uncaughtHandler == null
            && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            uncaughtHandler = new CrashHandler(NeloLogger.application, listener, NeloLogger.getDefaultName(), NeloLogger.isDebug(NeloLogger.getDefaultName()));
        }
    }

    public static CrashReportMode getUncaughtListener() {
        NeloLogger logger = NeloLogger.instance;

        // Null means never set; NeloDefaults.DEFAULT_REPORT_MODE is returned then.
        if (logger.uncaughtListener != null) {
            return logger.uncaughtListener;
        }
        return NeloDefaults.DEFAULT_REPORT_MODE;
    }
}
