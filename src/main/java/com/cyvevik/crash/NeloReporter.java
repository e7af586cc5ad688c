/*
 * Builds crash and general log events from shared settings and device details, and hands them to a
 * lazily created transport or to a local file store. createLog fills a NeloEvent with project,
 * device, network and exception fields. createCrashLog runs validate first, then adds device info
 * and, when enabled, logcat dumps read on a background task. send takes the lock, creates the
 * connector on first use and stamps the cached host address; when no permitted network is present
 * it saves the event through the logger's file store. A NeloException while sending gets one more
 * attempt, and other failures are swallowed.
 */
package com.cyvevik.crash;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.cyvevik.crash.exception.NeloException;
import com.e.a.a.device.ExtraMap;
import com.e.a.a.device.NetworkUtils;
import com.e.a.a.device.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class NeloReporter {

    LogQueue2 serverInfo;
    NeloHandle settings;
    SendMode sendMode;
    private boolean neloDebug;

    private boolean rooted;

    private String carrier;
    private String countryCode;
    private String locale;
    private String deviceId;

    // Serializes sendEvent calls. Because the lock is reentrant, the retry made from the
    // NeloException handler can lock again on the same thread without blocking itself.
    private Lock lock = new ReentrantLock();

    // Caches the device's local IP under the key "host", so sendEvent looks it up only when that
    // entry is missing.
    private ExtraMap<String, String> logStore;

    TransportHolder connector;

    private int timeout;

    // Creates the connector at most once: the null check inside synchronized(this) makes a second
    // caller return without replacing a connector that another thread just built. A null or empty
    // address falls back to the loopback 127.0.0.1.
    private void connect(String reportAddress, LogQueue2 queue, boolean isDebug) {
        synchronized (this) {
            if (connector != null)
                return;
            String server = (reportAddress == null || reportAddress.length() <= 0) ? "127.0.0.1" : reportAddress;

            connector = new TransportHolder(server, queue, Charset.forName("UTF-8"), settings.timeOut, "thrift");
            // initialized takes the debug flag passed in, which sendEvent supplies from neloDebug.
            connector.initialized = isDebug;
        }
    }

    // Keeps the mode both in settings and in this reporter, because sendEvent reads the local
    // field to choose between network and file handling.
    public final void setSendMode(SendMode mode) {
        settings.sendMode = mode;
        sendMode = mode;
    }

    public final void send(NeloEvent event) {
        sendEvent(event, true);
    }

    // isRetry is true only on the first attempt, and the NeloException handler calls back with
    // false. So at most two attempts run, and a second NeloException ends with the event dropped.
    private void sendEvent(NeloEvent event, boolean isRetry) {
        lock.lock();

        try {
            if (event == null)
                throw new NeloException("Log Information is null.");

            // The connector is built lazily on the first send, from the report server, serverInfo
            // and the debug flag.
            if (connector == null) {
                connect(settings.reportServer, serverInfo, neloDebug);
            }

            if (connector == null) {
                throw new NeloException("connectorFactory is null");
            }

            // Events that lack a project name or version are rejected before any network or file
            // work. The retry sees the same unchanged event, fails the same way, and the event is
            // dropped.
            if (StringUtils.isNullOrEmpty(event.projectName) || StringUtils.isNullOrEmpty(event.projectVersion)) {
                throw new NeloException("Project Information is null");
            }

            String host = logStore.get("host");

            if (host == null) {
                host = NetworkUtils.getLocalIpAddress(settings.context);
                logStore.put("host", host);
            }
            event.host = host;

            // With a network the send mode allows, the transport is taken; otherwise the event is
            // saved for later.
            if (NetworkUtils.isNetworkAvailable(settings.context, sendMode)) {

                // only the transport is queried here; the event is not written to a file
                connector.getTransport();

            } else {

                if (sendMode != SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) {

                    // Offline events go to the logger's file store for this deviceId, with the
                    // current maximum file size applied before the write.
                    FileHandler store = NeloLogger.getInstance(deviceId).fileStore;
                    store.setMaxFileSize(NeloLogger.getMaxFileSize(deviceId));
                    store.saveEvent(event);

                }

                return;
            }
        } catch (NeloException nex) {
            if (isRetry) {
                // one more attempt, without further retries
                sendEvent(event, false);
                return;
            }
        } catch (Exception ex) {
            // any other failure is dropped silently
        } finally {
            // Released on every path, including after the nested retry, which balances its own
            // lock in its own finally block.
            lock.unlock();
        }
    }


    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    // Blocks the calling thread on get() until LogcatReader has dumped the named buffer, and turns
    // an empty result into "-".
    final String getLogcatInfo(String param) {
        String logcatData = "-";
        try {

            AsyncTask<String, Void, String> runner = new LogcatReader().execute(param);
            logcatData = (String) runner.get();

        } catch (InterruptedException e) {
            // falls back to "-"
        } catch (ExecutionException e) {
            // falls back to "-"
        }

        return StringUtils.defaultIfEmpty(logcatData, "-");
    }


    // Builds a crash event. validate runs first and may throw; the title defaults to "Nelo Crash
    // Log"; level.name() becomes logLevel, resourceHash the errorCode and path the location.
    // Device info is added as UTF-8 text under DmpData, and logSource is overwritten with
    // "CrashDump" after createLog has set it. Each of the main, radio and events logcat buffers is
    // attached only when its flag is set and disableLogcat is false.
    public final NeloEvent createCrashLog(LogLevel level, String path, String resourceHash, String title, Throwable cause, Boolean disableLogcat) throws NeloException, IOException, ClassNotFoundException {
        validate();

        NeloEvent log = createLog(StringUtils.defaultIfEmpty(title, "Nelo Crash Log"), level.name(), resourceHash, path, System.currentTimeMillis(), cause);
        log.target = deviceId;
        final String DEVICE_INFO = "DmpData";
        log.putCustomMessage(DEVICE_INFO, new String(DeviceInfoCollector.collectDeviceInfo(settings, cause), "UTF-8"));
        log.logSource = "CrashDump";

        final String LOGCAT_MAIN = "LogcatMain";
        final String LOGCAT_RADIO = "LogcatRadio";
        final String LOGCAT_EVENT = "LogcatEvents";

        if (logcatMainEnabled && !disableLogcat)
            log.putCustomMessage(LOGCAT_MAIN, getLogcatInfo("main"));


        if (logcatRadioEnabled && !disableLogcat)
            log.putCustomMessage(LOGCAT_RADIO, getLogcatInfo("radio"));


        if (logcatEventsEnabled && !disableLogcat)
            log.putCustomMessage(LOGCAT_EVENT, getLogcatInfo("events"));


        return log;
    }

    // Each flag turns on one logcat buffer in createCrashLog; disableLogcat overrides all three.
    boolean logcatRadioEnabled;
    boolean logcatMainEnabled;
    boolean logcatEventsEnabled;


    // Rejects settings that lack a report server, serverInfo or project name, or that have a
    // negative timeout. A blank userId is not an error: it is replaced in settings with "-", so
    // later events carry "-" as UserId.
    final void validate() throws NeloException {
        if (TextUtils.isEmpty(settings.reportServer))
            throw new NeloException("Report Server address is invalid");

        if (serverInfo == null)
            throw new NeloException("Report Server port is invalid");

        if (TextUtils.isEmpty(settings.projectName))
            throw new NeloException("Application id is invalid");

        if (settings.timeOut < 0)
            throw new NeloException("Timeout is negative");

        if (TextUtils.isEmpty(settings.userId))
            settings.userId = "-";
    }

    // Returns the logSource setting, defaulting to "symelor-android"; createLog stores it in
    // logSource.
    private String getLogType() {
        return TextUtils.isEmpty(settings.logSource) ? "symelor-android" : settings.logSource;
    }

    // Returns the logType setting, defaulting to "symelor-log"; createLog stores it in logType.
    private String getLogSource() {
        return TextUtils.isEmpty(settings.logType) ? "symelor-log" : settings.logType;
    }

    // Requires settings and its context, and throws otherwise. Fills a new event from settings,
    // Build and NetworkUtils, and records the given level and error code as custom messages. With
    // a cause, the stack trace and cause text are added. The custom messages from settings are
    // copied last, through putCustomMessageOrDash.
    public final NeloEvent createLog(String logBody, String logLevel, String errorCode, String location, long sendTime, Throwable cause) throws NeloException {

        if (settings == null || settings.context == null)
            throw new NeloException("[Init Error]", " Nelo Handle / Context is null");

        NeloEvent log = new NeloEvent();

        log.projectName = settings.projectName;
        log.projectVersion = settings.projectVersion;

        log.logType = getLogSource();
        log.logSource = getLogType();

        log.body = logBody;

        log.sendTime = sendTime;
        log.putCustomMessage("logLevel", logLevel);
        log.putCustomMessage("errorCode", errorCode);
        log.putCustomMessage("UserId", settings.userId);

        log.putCustomMessage("Location", location);

        log.putCustomMessage("SessionID", settings.sessionId);
        log.putCustomMessage("NeloInstallID", settings.neloInstallId);

        log.putCustomMessage("Platform", "Android " + Build.VERSION.RELEASE);
        log.putCustomMessage("DeviceModel", Build.MODEL);
        log.putCustomMessage("NeloSDK", "nelo-android-sdk-0.11.3");

        log.putCustomMessage("NetworkType", NetworkUtils.getConnectionType(settings.context));
        log.putCustomMessage("Rooted", rooted ? "Rooted" : "Not Rooted");
        log.putCustomMessage("Carrier", carrier);
        log.putCustomMessage("CountryCode", countryCode);
        log.putCustomMessage("Locale", locale);

        if (cause != null) {
            log.putCustomMessage("Exception", getStackTraceText(cause));
            log.putCustomMessage("Cause", getCauseText(cause));

            // A location given by the caller wins. Only a null location is replaced by the cause's
            // first frame, for example "com.app.Main.run(Main.java:10)".
            if (location == null && cause.getStackTrace() != null && cause.getStackTrace().length > 0)
                log.putCustomMessage("Location", cause.getStackTrace()[0].toString());

        }

        if (settings.customMessage != null) {
            for (String key : settings.customMessage.keySet()) {
                log.putCustomMessageOrDash(key, settings.customMessage.get(key));
            }
        }
        return log;
    }

    // Prefers the wrapped cause's toString, so a RuntimeException wrapping an IOException reports
    // the IOException. Without a cause it falls back to the exception's own message, which may be
    // null.
    private static String getCauseText(Throwable exception) {
        if (exception.getCause() != null)
            return exception.getCause().toString();
        return exception.getMessage();
    }

    // Captures printStackTrace output in memory, so the text includes the "Caused by" chain just
    // as the console would show it.
    private static String getStackTraceText(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);

        return sw.toString();
    }

    // Reads one logcat buffer off the calling thread; getLogcatInfo starts it and waits for its
    // result.
    public final class LogcatReader extends AsyncTask<String, Void, String> {

        @Override
        protected final String doInBackground(String... args) {
            return readLogcat(args);
        }


        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Expects exactly one argument, the buffer name, and returns null otherwise. The command
         * dumps that buffer and exits (-d), in threadtime format, at debug level and above for
         * every tag; for "main" it runs "logcat -b main -d -v threadtime *:D". Each line is kept
         * with a trailing newline.
         */
        private static String readLogcat(String... args) {
            String logInfo = "-";
            try {

                if (args == null || args.length != 1)
                    return null;


                String param = args[0];
                StringBuffer bufferSize = new StringBuffer();


                Process process = Runtime.getRuntime().exec("logcat -b " + param + " -d -v threadtime *:D");


                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                String line = "";


                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        bufferSize.append(line);
                        bufferSize.append("\n");

                    }
                } finally {
                    // Closing the reader and destroying the process run even when reading throws,
                    // so the child process is ended either way.
                    bufferedReader.close();
                    process.destroy();
                }

                // an empty buffer keeps the "-" placeholder
                if (bufferSize.length() > 0) {

                    logInfo = bufferSize.toString();

                }

            } catch (IOException e) {
                // falls back to "-"
            } catch (Exception e) {
                // falls back to "-"
            }
            return logInfo;
        }
    }
}
