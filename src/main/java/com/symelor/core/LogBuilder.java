/*
 * Validates the project parameters once in the constructor and captures the device address and
 * server port. buildEvent then fills a LogEvent from params, the per-event arguments, deviceInfo
 * and custom messages, in that order. The two buildCrash overloads differ in delivery: the one
 * taking a Throwable only queues the event on Nelo2Log's queue, while the one taking a CrashInfo
 * sends it at once. sendThriftEvent opens a new connection for each event. Whenever an event is
 * not delivered, keep may store it through FileLogHandler.
 */
package com.symelor.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alvanex.sdk.core.device.NetworkUtils;
import com.e.a.a.device.StringUtils;
import com.fenrivan.event.LogEvent;
import com.symelor.core.crash.CrashInfo;
import com.symelor.core.exception.Nelo2Exception;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Builds the log events of the log client from its parameters (project, log type, user, session,
 * custom messages, device info) and sends them to the collector set in the Nelo2Config
 * (collector URL and port) as one Thrift frame each. An event that cannot be sent is kept in the
 * file queue when saving to file is on.
 */
final class LogBuilder {
    /**
     * Used for the body and for every field value that put writes.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Passed to TSocket as its socket timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 5000;

    final LogParams params = new LogParams();
    boolean sendLogCatMain;
    boolean sendLogCatRadio;
    boolean sendLogCatEvents;
    /**
     * Its entries are put after the built-in fields and before custom messages. They can therefore
     * replace a built-in key, and can themselves be replaced by a custom message with the same
     * key.
     */
    Map<String, String> deviceInfo;
    /**
     * One of the three conditions keep checks before writing an unsent event to file.
     */
    private final boolean saveToFile;

    LogBuilder(Context context, String projectName, String projectVersion, String userId, String logType,
               String logSource, String sessionId, boolean saveToFile) throws Nelo2Exception {
        // userId, logType, logSource and sessionId may be null or empty; only the context and the
        // two project fields are required.
        if (context == null) {
            throw new Nelo2Exception("[Init Error] Context is null");
        }
        if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(projectVersion)) {
            throw new Nelo2Exception("Project Information is null");
        }
        params.context = context;
        params.projectName = projectName;
        params.projectVersion = projectVersion;
        params.userId = userId;
        params.logType = logType;
        params.logSource = logSource;
        params.sessionId = sessionId;
        // Taken once here, so every event later built by this instance carries this address.
        params.host = NetworkUtils.getIpAddress(context);
        params.serverPort = Nelo2Log.getConfig().getServerPort();
        this.saveToFile = saveToFile;
    }

    /**
     * Either a null or an empty logType gives the default.
     */
    String getLogType() {
        return TextUtils.isEmpty(params.logType) ? "symelor-log" : params.logType;
    }

    private String getLogSource() {
        return TextUtils.isEmpty(params.logSource) ? "symelor-android" : params.logSource;
    }

    LogEvent buildEvent(String body, String logLevel, String errorCode, String location, long sendTime, Throwable cause)
            throws Nelo2Exception {
        // Rechecks the constructor's preconditions against the current params before building.
        if (params.context == null) {
            throw new Nelo2Exception("[Init Error] Context is null");
        }
        if (TextUtils.isEmpty(params.projectName) || TextUtils.isEmpty(params.projectVersion)) {
            throw new Nelo2Exception("Project Information is null");
        }
        LogEvent event = new LogEvent();
        event.projectName = params.projectName;
        event.projectVersion = params.projectVersion;
        event.logType = getLogType();
        event.logSource = getLogSource();
        event.setBody(StringUtils.defaultIfEmpty(body, "-").getBytes(UTF8));
        event.setSendTime(sendTime);
        event.host = params.host;

        // Each field is put under its key; a later put with the same key replaces the earlier
        // value. This is why the order of the steps below matters.
        put(event, "logLevel", logLevel);
        put(event, "errorCode", errorCode);
        put(event, "UserId", StringUtils.defaultIfEmpty(params.userId, "-"));
        put(event, "Location", location);
        put(event, "SessionID", params.sessionId);
        put(event, "Platform", "Android " + Build.VERSION.RELEASE);
        put(event, "DeviceModel", Build.MODEL);
        put(event, "NetworkType", NetworkUtils.getConnectionType(params.context));
        if (deviceInfo != null) {
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                put(event, entry.getKey(), entry.getValue());
            }
        }
        if (cause != null) {
            StringWriter trace = new StringWriter();
            cause.printStackTrace(new PrintWriter(trace));
            put(event, "Exception", trace.toString());
            put(event, "Cause", StringUtils.causeAndMessage(cause.getCause(), cause.getMessage()));
            // Only when the caller gave no location: replaces the Location entry put above with
            // the top stack frame, in a form such as Foo.bar(Foo.java:42).
            if (location == null && cause.getStackTrace() != null && cause.getStackTrace().length > 0) {
                put(event, "Location", cause.getStackTrace()[0].toString());
            }
        }
        // Custom messages come last, so a key matching a built-in one replaces it.
        if (params.customMessages != null) {
            for (Map.Entry<String, String> entry : params.customMessages.entrySet()) {
                put(event, entry.getKey(), entry.getValue());
            }
        }
        return event;
    }

    /**
     * A fatal log with its exception, queued for the send thread.
     */
    void buildCrash(String logLevel, String msg, String channel, String subChannel, Throwable ex) throws Nelo2Exception {
        // Arguments land in other slots: subChannel becomes the body, channel the errorCode, and
        // msg the Location.
        LogEvent event = buildEvent(StringUtils.defaultIfEmpty(subChannel, "Nelo Crash Log"), logLevel, channel, msg,
                System.currentTimeMillis(), ex);
        // Only queued here; nothing is sent on the caller's thread.
        Nelo2Log.getLogQueue().offer(event);
    }

    /**
     * The report of an uncaught exception, sent at once since the process is about to end.
     */
    void buildCrash(String logLevel, String userLog, String channel, String msg, CrashInfo crashInfo) throws Nelo2Exception {
        // Same slot mapping as the other overload: userLog is the body, channel the errorCode, msg
        // the Location, and the crash's throwable the cause.
        LogEvent event = buildEvent(StringUtils.defaultIfEmpty(userLog, "Nelo Crash Log"), logLevel, channel, msg,
                System.currentTimeMillis(), crashInfo.throwable);
        // Set after buildEvent, so it replaces whatever getLogSource chose.
        event.logSource = "CrashDump";
        put(event, "Thread", crashInfo.threadName);
        // saveIfUnsent is true, so a report that cannot go out is kept on file when saving is
        // enabled.
        sendThriftEvent(event, true);
    }

    /**
     * Sends one event when the send mode allows the current network; otherwise, or when sending
     * fails, the event goes to the file queue if saveIfUnsent and saving to file are on.
     */
    void sendThriftEvent(LogEvent event, boolean saveIfUnsent) throws Nelo2Exception {
        // When the send mode does not allow the current network, the event is kept without an
        // exception being thrown. A transport failure, by contrast, throws.
        if (!NetworkUtils.isConnected(params.context, Nelo2Log.getSendMode())) {
            keep(event, saveIfUnsent);
            return;
        }
        String host = Nelo2Log.getConfig().getCollectorUrl();
        // TFramedTransport prefixes the serialized event with its length, and flush sends it as a
        // single frame.
        TTransport transport = new TFramedTransport(new TSocket(host, params.serverPort, TIMEOUT_MS));
        try {
            transport.open();
            event.write(new TCompactProtocol(transport));
            transport.flush();
        } catch (TException e) {
            // The event is kept before the exception is raised, so it reaches the file queue even
            // though the caller sees a failure.
            keep(event, saveIfUnsent);
            throw new Nelo2Exception("[LogBuilder] send to " + host + ":" + params.serverPort + " failed : " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so no socket outlives the call.
            transport.close();
        }
    }

    private void keep(LogEvent event, boolean saveIfUnsent) {
        // All three must hold. The ONLY_WIFI_WITHOUT_FILE_SAVE mode disables saving even when
        // saveToFile is true.
        if (saveIfUnsent && saveToFile && Nelo2Log.getSendMode() != SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) {
            new FileLogHandler(saveToFile).saveEvent(event);
        }
    }

    /**
     * Empty values go through the same defaultIfEmpty call as the body before being UTF-8 encoded.
     */
    private static void put(LogEvent event, String key, String value) {
        event.putToFields(key, ByteBuffer.wrap(StringUtils.defaultIfEmpty(value, "-").getBytes(UTF8)));
    }
}
