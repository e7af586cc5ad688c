/*
 * Static front end of the logging library, delegating to one private instance that holds the
 * settings. init records the application, its context, the configuration and the project name and
 * version, creates a session ID and a LogBuilder, installs a crash handler, and starts a
 * LogSendThread on a fresh LogQueue; when the network is usable for the current send mode it also
 * replays events stored in the file queue. Each logging call then builds an event on the caller's
 * thread and offers it to that queue, which the send thread drains. saveToFile and sendInitLog are
 * read by init when it builds the LogBuilder, crash handler and init log, so set them before
 * calling init.
 */
package com.symelor.core;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.symelor.config.Nelo2Config;
import com.symelor.core.crash.CrashInfo;
import com.symelor.core.exception.Nelo2Exception;
import com.alvanex.sdk.core.device.DeviceInfo2;
import com.alvanex.sdk.core.device.NetworkUtils;
import com.e.a.a.device.StringUtils;
import com.fenrivan.event.LogEvent;

import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public final class Nelo2Log {
    /**
     * Keys must start with a letter and continue with letters, digits, _ or -; matches() tests the
     * whole key, so "user_id-2" passes while "2user" and "a.b" fail.
     */
    public final static Pattern KEY_PATTERN = java.util.regex.Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");
    /**
     * Replaced on every init; FileLogHandler reaches it through getLogQueue, and it is null before
     * the first init.
     */
    private static LogQueue logQueue = null;
    /**
     * Only the most recent sender is kept; init interrupts the previous one before replacing it.
     */
    private static LogSendThread sendThread = null;
    private static Nelo2Log INSTANCE = new Nelo2Log();
    private static String projectName = null;
    private static String projectVersion = null;
    /**
     * Stored in upper case by init; until then getSessionId makes a new value on every call.
     */
    private static String sessionId = null;
    private static CrashHandler crashHandler = null;
    private static DefaultNelo2Config config = null;
    private static Application application = null;
    private static Context context = null;
    /**
     * Keeps the init log to one per process: init sends it only while this is false and then sets
     * it.
     */
    private static boolean sessionCreated = false;
    /**
     * sendLogEnabled default
     */
    private static final Boolean DEFAULT_SEND_ENABLED = true;
    /**
     * saveToFile default
     */
    private static final Boolean DEFAULT_SAVE_TO_FILE = false;
    /**
     * sendLogCatFlag default
     */
    private static final Boolean DEFAULT_SEND_LOGCAT_FLAG = false;

    /**
     * sendInitLog default
     */
    private static final Boolean DEFAULT_SEND_INIT_LOG = false;
    /**
     * sendMode default
     */
    private static final SendMode DEFAULT_SEND_MODE = SendMode.ALL;
    /**
     * mode default
     */
    private static final LogMode DEFAULT_MODE = LogMode.SLIENT;

    /**
     * Compared case-insensitively, so "userid" or "LOGTYPE" is rejected as a custom message key.
     */
    private String[] RESERVED_KEYWORDS = {"body", "logSource", "logType", "host", "projectName", "projectVersion",
            "sendTime", "logLevel", "errorCode", "Location", "UserId", "SessionID"};

    // ------------------------------------------------------------------------------------------//
    private LogBuilder logBuilder = null;
    private boolean initialized = false;
    /**
     * These settings use null for unset; their readers fall back to the matching DEFAULT_
     * constant.
     */
    private Boolean sendLogEnabled = null;
    private Boolean saveToFile = null;
    private Boolean sendLogCatMain = null;
    private Boolean sendLogCatRadio = null;
    private Boolean sendLogCatEvents = null;
    private Boolean sendInitLog = null;
    private SendMode sendMode = null;
    private LogMode mode = null;
    /**
     * Stored and returned here only.
     */
    private int maxLogBytes = 1048576; // 1M(1024 * 1024)


    /**
     * Cached after the first call, so calling it before init fixes a config without the
     * Application's annotation as defaults.
     */
    protected static DefaultNelo2Config getConfig(){
        if (config == null) {
            if(application != null) {
                config = new DefaultNelo2Config(application.getClass().getAnnotation(Nelo2Config.class));
            } else {
                config = new DefaultNelo2Config(null);
            }
        }
        return config;
    }

    protected static LogQueue getLogQueue() {
        return logQueue;
    }

    protected static String getProjectName() {
        return projectName;
    }

    protected static void markSessionCreated() {
        sessionCreated = true;
    }

    protected static boolean isSessionCreated() {
        return sessionCreated;
    }

    protected static String getProjectVersion() {
        return projectVersion;
    }

    protected static String getFilesDirPath() {
        return INSTANCE.resolveFilesDirPath();
    }

    /**
     * logSource is always passed as an empty string.
     */
    public static boolean init(Application app, String logType, String projectName, String projectVersion) {
        return INSTANCE.initInternal(app, logType, projectName, projectVersion, "");
    }

    public static String getLogType() {
        return INSTANCE.getLogTypeInternal();
    }

    private static void logAtLevel(String logLevel, String channel, String subChannel, String msg ) {
        INSTANCE.sendInternal(logLevel, channel, subChannel, msg);
    }


    private  static  void logAtLevelUnchecked(String logLevel, String channel, String subChannel, String msg ) {
        INSTANCE.sendInternal(logLevel, channel, subChannel, msg);
    }

    public static void debug(String channel, String subChannel, String msg) {
        logAtLevelUnchecked("DEBUG", channel, subChannel, msg);
    }

    public static void info(String channel, String subChannel, String msg ) {
        logAtLevelUnchecked("INFO", channel, subChannel, msg);
    }

    /**
     * The text goes into the subChannel slot and the message is null; e.g. infoSimple("A",
     * "hello") builds an event whose subChannel is "hello". warnSimple and fatalSimple follow the
     * same pattern.
     */
    public static void infoSimple(String channel, String msg ) {
        logAtLevel("INFO", channel, msg, null);
    }

    public static void warn(String channel, String subChannel, String msg) {
        logAtLevelUnchecked("WARN", channel, subChannel, msg);
    }

    public static void warnDirect(String channel, String subChannel, String msg) {
        logAtLevel("WARN", channel, subChannel, msg);
    }

    public static void warnSimple(String channel, String msg) {
        logAtLevel("WARN", channel, msg, null);
    }

    public static void error(String channel, String subChannel, String msg) {
        logAtLevelUnchecked("ERROR", channel, subChannel, msg);
    }

    public static void fatal(String channel, String subChannel, String msg) {
        logAtLevelUnchecked("FATAL", channel, subChannel, msg);
    }

    public static void fatal(Throwable e, String channel, String subChannel, String msg ) {
        INSTANCE.sendCrashInternal( "FATAL", channel, subChannel, msg, e);
    }

    public static void fatalSimple(Throwable e, String channel, String msg ) {
        INSTANCE.sendCrashInternal( "FATAL", channel, msg, null, e);
    }


    /**
     * SessionID 획득한다.
     */
    protected static String getSessionId() {
        // Without a stored ID, each call returns a new upper-case UUID that is not saved, so two
        // calls differ.
        if (sessionId == null) {
            return StringUtils.defaultIfNull(UUID.randomUUID(), "-").toUpperCase();
        }
        return sessionId;
    }

    /**
     * Symelor 로그 전송을 활성/비활성 상태를 리턴한다. 기본은 true(=활성) 이다.
     *
     * @return 로그전송 활성/비활성 여부.
     */
    public static boolean isSendLogEnabled() {
        return INSTANCE.isSendEnabled();
    }

    /**
     * 현재의 로그 Mode 값을 리턴한다.
     *
     * @see LogMode
     */
    public static LogMode getLogMode() {
        return INSTANCE.getModeInternal();
    }

    /**
     * Returns false without creating a handler when one is already held here or a CrashHandler is
     * already the default uncaught exception handler; otherwise it creates one from the current
     * logBuilder, mode and save flag.
     */
    private boolean installCrashHandler(Application app, LogMode mode) {
        if (crashHandler != null) {
            return false;
        }
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            return false;
        }
        crashHandler = new CrashHandler(logBuilder, app, mode, isSaveToFileEnabled());
        return true;
    }

    // internal methods.
    private boolean initInternal(Application app, String logType, String projectName, String projectVersion, String logSource) {
        try {

            new StringBuilder("Application : ").append(app);
            new StringBuilder("Context : ").append(app.getApplicationContext());
            // application must be set before getConfig so the new config wraps the Application
            // class's Nelo2Config annotation.
            Nelo2Log.application = app;
            Nelo2Log.context = app.getApplicationContext();
            Nelo2Log.config = getConfig();
            // Set early because steps below, such as setLogType and getLogTypeInternal, go through
            // checkInitialized.
            initialized = true;
            Nelo2Log.projectName = projectName;
            Nelo2Log.projectVersion = projectVersion;

            String ssId = StringUtils.defaultIfNull(UUID.randomUUID(), "-");
            try {
                sessionId = ssId.toUpperCase();
                // On a repeat init the previous builder, still used by the old send thread, gets
                // the new session ID in its original case before a new builder replaces it here.
                if (INSTANCE != null && INSTANCE.logBuilder != null) {
                    INSTANCE.logBuilder.params.sessionId = ssId;
                }
            } catch (Exception e) {
                sessionId = "-";
            }

            // The session ID given to the builder is the upper-case one set above, or "-" when it
            // is empty.
            logBuilder = new LogBuilder(context, projectName, projectVersion, "-", logType, logSource, StringUtils.defaultIfEmpty(getSessionId(), "-"), isSaveToFileEnabled());
            // The logcat flags are copied once at init; later changes to these fields do not reach
            // this builder.
            logBuilder.sendLogCatMain = this.sendLogCatMain != null ? this.sendLogCatMain : DEFAULT_SEND_LOGCAT_FLAG;
            logBuilder.sendLogCatRadio = this.sendLogCatRadio != null ? this.sendLogCatRadio : DEFAULT_SEND_LOGCAT_FLAG;
            logBuilder.sendLogCatEvents = this.sendLogCatEvents != null ? this.sendLogCatEvents : DEFAULT_SEND_LOGCAT_FLAG;
            logBuilder.deviceInfo = DeviceInfo2.collect();
            LogMode mode = getModeInternal();
            installCrashHandler(app, mode);
            // The old sender stops only after its own queue is empty, so events already queued
            // there are still sent through the old builder.
            if (sendThread != null) {
                sendThread.interrupt();
            }
            logQueue = new LogQueue();
            sendThread = new LogSendThread(logQueue, logBuilder);
            sendThread.start();
            // The log type is switched to "NeloInit" only while infoSimple builds the init event,
            // then restored; with DEFAULT_SEND_INIT_LOG false this runs only after
            // setSendInitLog(true).
            if (!sessionCreated && Nelo2Log.isSendInitLog()) {
                String preLogType = getLogTypeInternal();
                setLogType("NeloInit");
                infoSimple("Symelor Session created", "Symelor Session created");
                setLogType(preLogType);
                sessionCreated = true;
            }
            // Stored events are replayed only when NetworkUtils reports a connection usable for
            // the current send mode; they go into the new logQueue for the new sender.
            boolean sent = NetworkUtils.isConnected(context, getSendMode());
            if (sent) {
                FileLogHandler fileLogHandler = new FileLogHandler(isSaveToFileEnabled());
                fileLogHandler.removeStoredLogs();
            }
        } catch (Nelo2Exception ex) {
            new StringBuilder("[Init] : ").append(ex.getMessage());
            return false;
        }
        return true;
    }

    private void sendInternal(String logLevel, String channel, String subChannel, String msg) {
        try {
            // Before init, checkInitialized throws a RuntimeException that the general catch
            // absorbs, so the call does nothing.
            checkInitialized();
            if (!isSendEnabled()) {
                return;
            }
            // An empty or null subChannel becomes "Nelo Log"; the timestamp is taken here on the
            // caller's thread, not when the event is sent.
            LogEvent event = logBuilder.buildEvent(StringUtils.defaultIfEmpty(subChannel, "Nelo Log"), logLevel, channel, msg, System.currentTimeMillis(), null);
            logQueue.offer(event);
        } catch (Nelo2Exception ex) {
            new StringBuilder("[sendInteranl] : ").append(ex.getMessage());
        } catch (Exception ex) {
            new StringBuilder("[sendInteranl] : ").append(ex.getMessage());
        }
    }

    private void sendCrashInternal(String logLevel, String channel, String subChannel, String msg, Throwable ex) {
        try {
            checkInitialized();
            if (!isSendEnabled()) {
                return;
            }
            // Crash events are handed to logBuilder.buildCrash rather than offered to logQueue
            // here.
            logBuilder.buildCrash(logLevel, msg, channel, subChannel, ex);
        } catch (Nelo2Exception exp) {
            new StringBuilder("[sendCrashInteranl] : ").append(exp.getMessage());
        } catch (Exception e) {
            new StringBuilder("[sendCrashInteranl] : ").append(e.getMessage());
        }
    }

    private String getLogTypeInternal() {
        try {
            checkInitialized();
            return logBuilder.getLogType();
        } catch (Exception ex) {
            new StringBuilder("[getLogTypeInternal] : + ").append(ex.getMessage());
            // Before init, or if the builder fails, callers get "symelor-log".
            return "symelor-log";
        }
    }

    private void checkInitialized() {
        // initialized is set only by initInternal and never cleared here.
        if (!initialized) {
            throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
        }
    }

    private boolean isSaveToFileEnabled() {
        if (null != this.saveToFile) {
            return this.saveToFile;
        }
        return DEFAULT_SAVE_TO_FILE;
    }

    private boolean isSendEnabled() {
        if (null != this.sendLogEnabled) {
            return this.sendLogEnabled;
        }
        return DEFAULT_SEND_ENABLED;
    }

    private LogMode getModeInternal() {
        if (mode != null) {
            return this.mode;
        }
        return DEFAULT_MODE;
    }

    private String resolveFilesDirPath() {
        try {
            checkInitialized();
            // With no usable files directory, or before init, the device data directory is used
            // instead.
            if (context != null && context.getFilesDir() != null) {
                return context.getFilesDir().getAbsolutePath();
            }
        } catch (Exception e) {
            new StringBuilder("[Symelor] Init failed ").append(e).append(" / message : ").append(e.getMessage());
        }
        return Environment.getDataDirectory().getAbsolutePath();
    }
    /**
     * saveToFile
     */
    public static boolean isSaveToFile() {
        return INSTANCE.isSaveToFileEnabled();
    }

    /**
     * 로그 쌓을 파일의 Overflow 종료를 리턴한다. 기본은 1048576 (1024 * 1024)
     */
    public static int getMaxLogBytes() {
        return INSTANCE.maxLogBytes;
    }

    /**
     * 로그 쌓을 파일의 Overflow 종료를 설정한다. 기본은 1048576 (1024 * 1024)
     */
    public static void setMaxLogBytes(int _maxLogBytes) {
        // Any value is accepted without checks.
        INSTANCE.maxLogBytes = _maxLogBytes;
    }

    // ------------------------------------------------------------------------------------------//

    public static void setUserId(String userId) {
        INSTANCE.setUserIdInternal(userId);
    }

    private void setUserIdInternal(String userId) {
        try {
            checkInitialized();
            String value = "[NeloLog] setUserID userID : " + userId;
            this.isSaveToFileEnabled();
            LogBuilder builder = this.logBuilder;
            // A null or empty ID raises Nelo2Exception, which is caught, so the previous user ID
            // stays in place.
            if (userId != null && userId.length() != 0) {
                builder.params.userId = userId;
            } else {
                throw new Nelo2Exception("User id is invalid");
            }
        } catch (Nelo2Exception ex) {
            String message = ex.getMessage();
        } catch (Exception ex) {
            String message = ex.getMessage();
        }
    }

    /**
     * LogType 을 설정한다.
     *
     * @param logType 설정할 LogType
     */
    public static void setLogType(String logType) {
        INSTANCE.setLogTypeInternal(logType);
    }

    private void setLogTypeInternal(String logType) {

        try {
            checkInitialized();
            String value = "[NeloLog] setLogType logType : " + logType;
            this.isSaveToFileEnabled();
            LogBuilder builder = this.logBuilder;
            // A null or empty type is rejected the same way, leaving the current log type
            // unchanged.
            if (logType != null && logType.length() != 0) {
                builder.params.logType = logType;
            } else {
                throw new Nelo2Exception("Log Type  is invalid");
            }
        } catch (Nelo2Exception ex) {
            new StringBuilder("[setLogTypeInternal] : ").append(ex.getMessage());
        } catch (Exception ex) {
            new StringBuilder("[setLogTypeInternal] : ").append(ex.getMessage());
        }
    }

    /**
     * 커스텀 메시지를 올린다.
     *
     * @param key 키값 (alphanumerical, underbar (_) and hyphen (-), 첫글자는 alphabet 만 가능하다. dot (.) 불가)
     * @param value 메시지
     */
    public static void putCustomMessage(String key, String value) {
        INSTANCE.putCustomMessageInternal(key, value);
    }

    private void putCustomMessageInternal(String key, String value) {
        String message = null;
        boolean result = true;
        // Invalid keys are dropped before the init check: empty keys, reserved names in any case,
        // then keys failing KEY_PATTERN.
        if(!TextUtils.isEmpty(key)) {
            for (String s : this.RESERVED_KEYWORDS) {
                if (key.equalsIgnoreCase(s)) {
                    result = false;
                    message = "[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + s;
                    this.isSaveToFileEnabled();
                    break;
                }
            }
            if (result) {
                result = KEY_PATTERN.matcher(key).matches();
            }
        } else {
            result = false;
            this.isSaveToFileEnabled();
        }
        if(!result) {
            this.isSaveToFileEnabled();
            return;
        }
        try {
            this.checkInitialized();
            new java.lang.StringBuilder("[NeloLog] putCustomMessage key : ").append(key).append(" / valie : ").append(value);
            this.isSaveToFileEnabled();
            LogBuilder l = this.logBuilder;
            if(TextUtils.isEmpty(key)) {
                throw new Nelo2Exception("CustomMessage Key is invalid");
            }
            // The map is created lazily; put replaces any earlier value for the same key, and a
            // null value is stored as is.
            if(l.params.customMessages == null) {
                l.params.customMessages = new HashMap<String, String>();
            }
            l.params.customMessages.put(key, value);
        } catch (Nelo2Exception e) {
            new StringBuilder("[putCustomMessageInternal] : ").append(e.getMessage());
        } catch (Exception e) {
            new StringBuilder("[putCustomMessageInternal] : ").append(e.getMessage());
        }
    }


    /**
     * 커스텀 메시지를 모두 지운다.
     */
    public static void clearCustomMessages() {
        INSTANCE.clearCustomMessageInternal();
    }

    /**
     * 커스텀 메시지를 모두 지운다.
     */
    private void clearCustomMessageInternal() {
        try {
            this.checkInitialized();
            this.isSaveToFileEnabled();
            LogBuilder l = this.logBuilder;
            // The map is emptied, not removed, so later puts reuse it.
            if (l.params.customMessages != null) {
                l.params.customMessages.clear();
            }
        } catch (Exception e) {
            new StringBuilder("[clearCustomMessageInternal] :  ").append(e.getMessage());
        }
    }

    /**
     * 커스텀 메시지를 지운다.
     */
    public static void removeCustomMessage(String key) {
        INSTANCE.removeCustomMessageInternal(key);
    }

    /**
     * 커스텀 메시지를 지운다.
     */
    private void removeCustomMessageInternal(String key) {
        try {
            this.checkInitialized();
            String value = "[NeloLog] removeCustomMessage key : " + key;
            this.isSaveToFileEnabled();
            LogBuilder l = this.logBuilder;
            // No key validation here; removing an absent key changes nothing.
            if (l.params.customMessages != null) {
                l.params.customMessages.remove(key);
            }
        } catch (Exception e) {
            new StringBuilder("[removeCustomMessageInternal] : ").append(e.getMessage());
        }
    }

    protected static void sendCrash(CrashInfo crashInfo, String userLog, String title, String subtitle ) {
        INSTANCE.sendCrashInternal(crashInfo, userLog, title, subtitle);
    }

    private void sendCrashInternal(CrashInfo crashInfo, String userLog, String channel, String msg) {
        try {
            this.checkInitialized();
            if (!this.isSendEnabled()) {
                return;
            }
            // The level is always "FATAL", and this overload passes the collected CrashInfo
            // instead of a Throwable.
            logBuilder.buildCrash("FATAL", userLog, channel, msg, crashInfo);
        } catch (Nelo2Exception ex) {
            new StringBuilder("[sendCrashInteranl] : ").append(ex.getMessage());
        } catch (Exception e) {
            new StringBuilder("[sendCrashInteranl] : ").append(e.getMessage());
        }
    }
    /**
     * saveToFile 을 설정한다.
     *
     * @param saveToFile , 기본은 false 이다.
     */
    public static void setSaveToFile(boolean saveToFile) {
        // LogBuilder and CrashHandler receive this flag when they are created, so a change after
        // init does not reach them.
        INSTANCE.saveToFile = saveToFile;
    }

    public static void setSendInitLog(boolean sendInitLog) {
        INSTANCE.sendInitLog = sendInitLog;
    }

    public static boolean isSendInitLog() {
        if (null != INSTANCE.sendInitLog) {
            return INSTANCE.sendInitLog;
        }
        // Defaults to false here, so init sends no init log unless setSendInitLog(true) was called
        // first.
        return DEFAULT_SEND_INIT_LOG;
    }

    public static void setSendLogEnabled(boolean sendLogEnabled) {
        // Checked on every send call: with false, later events are dropped, while events already
        // queued are still sent.
        INSTANCE.sendLogEnabled = sendLogEnabled;
    }

    /**
     * Symelor 로그 전송을 모드에 따라 전송 또는 파일에 저장한다. 기본은 ALL로 설정되어 있다.
     */

    public static void setSendMode(SendMode sendMode) {
        // init reads this when deciding whether to replay stored logs.
        INSTANCE.sendMode = sendMode;
    }

    /**
     * 로그 전송 Mode 값을 리턴
     *
     * @return SendMode
     */
    public static SendMode getSendMode() {
        if (INSTANCE.sendMode != null) {
            return INSTANCE.sendMode;
        }
        return DEFAULT_SEND_MODE;
    }

    /**
     * Set the log Mode.
     *
     * @param mode 설정할 LogMode
     */
    public static void setMode(LogMode mode) {
        // for uninstall crash handler: restore the previous default handler if there is one
        if (crashHandler != null && crashHandler == Thread.getDefaultUncaughtExceptionHandler()) {
            // The held handler is dropped only when it is the current default handler and has a
            // previous handler to put back; if its previous handler is null, it stays in place and
            // installCrashHandler below creates no new one.
            CrashHandler handler = crashHandler;
            boolean restored;
            if (handler.previousHandler == null) {
                restored = false;
            } else {
                Thread.setDefaultUncaughtExceptionHandler(handler.previousHandler);
                restored = true;
            }
            if (restored) {
                crashHandler = null;
            }
        }

        INSTANCE.mode = mode;
        // Before init, both application and logBuilder are still null at this point.
        INSTANCE.installCrashHandler(application, mode);
    }
}
