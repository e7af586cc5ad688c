/*
 * Collects playback events and periodic status snapshots for one playback session and posts them
 * as a single JSON package over HTTP. init resets state and starts a timer. play, pause, buffering
 * and stop each stamp a generated event, and consecutive events are stored as previous/current
 * pairs. On every interval the timer thread adds a status snapshot and saves the whole package to
 * shared preferences, and every tenth tick it also posts the package. stop posts once more and
 * ends the session. A package left in preferences is sent when the next logger is constructed, and
 * a successful response clears the stored copy and removes the sent entries from both lists.
 */
package com.linecorp.videoplayer.exo.remote.logger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.videoplayer.exo.remote.logger.data.LogEventDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogEventPairsDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogEventType;
import com.linecorp.videoplayer.exo.remote.logger.data.LogHeaderDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogPackageDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogStatusDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogStopEventDataModel;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExoPlayerRemoteLogger implements PlayerBufferListener {

    private static final String TAG = "ExoPlayerRemoteLogger";

    /**
     * Written into the lv field of every package.
     */
    private static final int LOGGER_VERSION = 1;
    /**
     * Milliseconds between status snapshots. It is used as both the first delay and the period, so
     * the first snapshot arrives one interval after init.
     */
    private static long AUTO_RECORD_STATUS_LOG_INTERVAL = 60000;

    // State
    private LogEventType currentLogEventType;
    /**
     * Each new event shifts current into previous so that the two can be stored as a pair.
     */
    private LogEventDataModel previousLogEventDataModel;
    private LogEventDataModel currentLogEventDataModel;
    /**
     * Both lists are handed to every package by reference, so removing the sent entries after a
     * successful send also removes them from any package built from them.
     */
    private List<LogEventPairsDataModel> events = new ArrayList<>();
    private List<LogStatusDataModel> status = new ArrayList<>();

    /**
     * True from init until stop. Every transition method returns early while it is false.
     */
    private boolean initialed = false;

    private Timer timer;

    /**
     * Running sum from appendTransferByteSize, copied into tr of every event and status. init
     * resets it to 0.
     */
    private long totalTransferByteSize = 0;

    private Exception exception;

    // Player
    private int videoWidth;
    private int videoHeight;

    /**
     * Latest value from the buffer listener. A value of zero or less makes status snapshots fall
     * back to their own mbs.
     */
    private long remainBufferMs;

    private final Context context;
    private final LogDataGenerator logDataGenerator;
    private final boolean audioLess;

    private final String debugUrl = "http://metrics-staging.example/stat/play";
    private final String realUrl = "http://metrics.example/stat/play";

    private final OkHttpClient okHttpClient;
    /**
     * Every package is posted here, and the constructor always sets it from realUrl.
     */
    private final String url;
    /**
     * Shared by all instances. getISO8601Timestamp sets its zone before each use.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    private final Gson gson;

    /**
     * Number of timer ticks between sends. With the 60000 ms interval, a send happens every 10 ×
     * 60000 = 600000 ms.
     */
    private static long AUTO_SEND_LOG_PER_RECORD_LOGS = 10;

    /**
     * The HTTP client and serializer are built first because tryToSendFailedLog, called last,
     * needs both to resend a package left by an earlier logger.
     */
    public ExoPlayerRemoteLogger(Context context, LogDataGenerator logDataGenerator, boolean audioLess) {
        this.context = context;
        this.logDataGenerator = logDataGenerator;
        this.audioLess = audioLess;
        this.okHttpClient = new OkHttpClient.Builder().build();

        this.url = this.realUrl;

        this.gson = new GsonBuilder().create();

        this.tryToSendFailedLog();
    }

    /**
     * Must come before any other event method. Calling it again restarts the session and drops any
     * unsent events and status.
     */
    public final void init() {
        this.log("init");

        this.reset();

        if (this.logDataGenerator != null) {
            // This first event has no predecessor, so no pair is added yet.
            this.updateCurrentEventModel(this.replaceLogEventDataModel(this.logDataGenerator.generateEvent(LogEventType.init)));
        }

        this.startTimer();
    }

    public final void play() {
        if (!this.initialed) {
            this.log("play not initialed ");
            return;
        }

        // Repeated calls are ignored, so only a change of state produces a new event pair. pause,
        // buffering and stop apply the same rule.
        if (this.currentLogEventType == LogEventType.play) {
            this.log("play already play ");
            return;
        }

        this.currentLogEventType = LogEventType.play;

        if (this.logDataGenerator != null) {
            this.updateCurrentEventModel(this.replaceLogEventDataModel(this.logDataGenerator.generateEvent(LogEventType.play)));
        }

        this.log("play " + (this.currentLogEventDataModel != null ? String.valueOf(this.currentLogEventDataModel.pos) : ""));

        // Clearing the error here means it only appears in a stop event when stop comes before the
        // next play.
        this.exception = null;
    }

    public final void pause() {
        if (!this.initialed) {
            this.log("pause not initialed ");
            return;
        }

        if (this.currentLogEventType == LogEventType.pause) {
            this.log("pause already pause ");
            return;
        }

        this.currentLogEventType = LogEventType.pause;
        this.log("pause");

        if (this.logDataGenerator != null) {
            this.updateCurrentEventModel(this.replaceLogEventDataModel(this.logDataGenerator.generateEvent(LogEventType.pause)));
        }
    }

    public final void buffering() {
        if (!this.initialed) {
            this.log("buffering not initialed ");
            return;
        }

        if (this.currentLogEventType == LogEventType.buffering) {
            this.log("buffering already buffering ");
            return;
        }

        this.currentLogEventType = LogEventType.buffering;
        this.log("buffering");

        if (this.logDataGenerator != null) {
            this.updateCurrentEventModel(this.replaceLogEventDataModel(this.logDataGenerator.generateEvent(LogEventType.buffering)));
        }
    }

    /**
     * The send is asynchronous, so by the time the response arrives initialed is already false and
     * the timer is stopped. Later calls are ignored until init runs again.
     */
    public final void stop() {
        if (!this.initialed) {
            this.log("stop not initialed ");
            return;
        }

        if (this.currentLogEventType == LogEventType.stop) {
            this.log("stop already stop ");
            return;
        }

        this.currentLogEventType = LogEventType.stop;

        if (this.logDataGenerator != null) {
            this.updateCurrentEventModel(this.replaceLogEventDataModel(this.logDataGenerator.generateEvent(LogEventType.stop)));
        }

        this.log("stop " + (this.currentLogEventDataModel != null ? String.valueOf(this.currentLogEventDataModel.pos) : ""));

        // The package holds the live lists, so the response callback removes the sent entries from
        // exactly these lists on success.
        this.sendLogToServer(this.generateLogPackageDataModel());

        this.initialed = false;

        this.stopTimer();
    }

    @Override
    public void onRemainBufferSizeChange(long remainBufferMs) {
        this.remainBufferMs = remainBufferMs;
    }

    /**
     * Saves the package instead of sending it, so the events so far survive until the next
     * successful send or the next logger's constructor.
     */
    public final void onError(Exception e) {
        this.exception = e;

        this.storeLogToLocal();
    }

    public final void onVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public final void appendTransferByteSize(long byteSize) {
        this.totalTransferByteSize += byteSize;
    }

    /**
     * Cancels any running timer first, so a repeated init never leaves two tasks recording.
     */
    private void startTimer() {
        this.stopTimer();

        this.timer = new Timer();
        // java.util.Timer runs the task on its own background thread, so status recording, storing
        // and timed sends happen off the caller's thread.
        this.timer.scheduleAtFixedRate(new CustomTimerTask(), this.AUTO_RECORD_STATUS_LOG_INTERVAL, this.AUTO_RECORD_STATUS_LOG_INTERVAL);
    }

    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Stamps the timestamp, resolution and transferred bytes onto a generated event. A null input
     * gives null, and an event whose ev is null is returned unstamped. For a stop event of type
     * LogStopEventDataModel, the stored exception's message goes into err_msg, and when that
     * exception is an ExoPlaybackException its type field goes into err.
     */
    private LogEventDataModel replaceLogEventDataModel(LogEventDataModel logEventDataModel) {
        if (logEventDataModel == null) {
            return null;
        }

        if (logEventDataModel.ev == null) {
            return logEventDataModel;
        }

        logEventDataModel.ts = this.getISO8601Timestamp();
        logEventDataModel.r = this.getResolution();
        logEventDataModel.tr = this.totalTransferByteSize;

        switch (logEventDataModel.ev) {
            case stop:
                if (logEventDataModel instanceof LogStopEventDataModel) {
                    LogStopEventDataModel logStopEventDataModel = (LogStopEventDataModel) logEventDataModel;

                    if (this.exception != null) {
                        logStopEventDataModel.err_msg = this.exception.getMessage();

                        if (this.exception instanceof com.google.android.exoplayer2.ExoPlaybackException) {
                            logStopEventDataModel.err = ((com.google.android.exoplayer2.ExoPlaybackException) this.exception).type;
                        }
                    }
                }

                break;
            case play:
                break;
            case pause:
                break;
            case init:
                break;
            case buffering:
                break;
        }

        return logEventDataModel;
    }

    private LogStatusDataModel replaceStatusDataModel(LogStatusDataModel logStatusDataModel) {

        if (logStatusDataModel == null) {
            return null;
        }

        logStatusDataModel.ts = this.getISO8601Timestamp();
        logStatusDataModel.r = this.getResolution();
        logStatusDataModel.tr = this.totalTransferByteSize;

        // Example: remainBufferMs 0 with mbs 30000 gives rbs 30000, while remainBufferMs 12000
        // gives 12000.
        logStatusDataModel.rbs = this.remainBufferMs <= 0 ? logStatusDataModel.mbs : this.remainBufferMs;

        return logStatusDataModel;
    }

    /**
     * Runs once per construction. The stored copy is cleared before sending, so a package is sent
     * from here at most once, and only if it holds at least one event or status.
     */
    private synchronized void tryToSendFailedLog() {
        LogPackageDataModel logPackageDataModel = this.restoreLogFromLocal();

        resetLogLocal();

        if (logPackageDataModel != null && this.checkLogPackageDataModelBeforeSend(logPackageDataModel)) {
            this.sendLogToServer(logPackageDataModel);
        }
    }

    /**
     * Called only from the timer task. A null generator or a null snapshot adds nothing to status.
     */
    private synchronized void recordStatusLog() {
        this.log("recordStatusLog");

        if (this.logDataGenerator == null) {
            this.log("recordStatusLog logDataGenerator == null");
            return;
        }

        LogStatusDataModel logStatusDataModel = this.logDataGenerator.generateStatus();

        if (logStatusDataModel == null) {
            this.log("recordStatusLog logStatusDataModel == null");
            return;
        }

        this.status.add(this.replaceStatusDataModel(logStatusDataModel));

        this.log("recordStatusLog size " + this.status.size());
    }

    /**
     * Skipped entirely when audioLess is set. Otherwise the whole current package overwrites the
     * single json key, so preferences hold only the latest package.
     */
    private synchronized void storeLogToLocal() {

        if (this.audioLess) {
            return;
        }

        LogPackageDataModel logPackageDataModel = this.generateLogPackageDataModel();

        if (logPackageDataModel == null) {
            this.log("storeLogToLocal logPackageDataModel == null");
            return;
        }

        String content = this.gson.toJson(logPackageDataModel);

        if (TextUtils.isEmpty(content)) {
            this.log("storeLogToLocal TextUtils.isEmpty(content)");
            return;
        }

        if (this.context == null) {
            this.log("storeLogToLocal context == null");
            return;
        }

        this.context.getSharedPreferences("player_logger", Context.MODE_PRIVATE).edit().putString("json", content).apply();
    }

    /**
     * Returns null when there is no context, nothing is stored, or the stored text cannot be
     * parsed. Parse errors are caught, so a bad stored value never breaks construction.
     */
    private LogPackageDataModel restoreLogFromLocal() {
        if (this.context == null) {
            this.log("restoreLogFromLocal context == null");
            return null;
        }

        String content = this.context.getSharedPreferences("player_logger", Context.MODE_PRIVATE).getString("json", "");

        if (TextUtils.isEmpty(content)) {
            this.log("restoreLogFromLocal content == null");
            return null;
        }

        LogPackageDataModel logPackageDataModel = null;

        try {
            logPackageDataModel = this.gson.fromJson(content, LogPackageDataModel.class);
        } catch (Exception e) {
            this.log("e " + e.getMessage());
        }

        return logPackageDataModel;
    }

    /**
     * Writes an empty string rather than removing the key, and restoreLogFromLocal treats empty
     * the same as missing.
     */
    private void resetLogLocal() {
        if (this.context == null) {
            this.log("resetLogLocal context == null");
            return;
        }

        this.context.getSharedPreferences("player_logger", Context.MODE_PRIVATE).edit().putString("json", "").apply();
    }

    /**
     * Rejects a null package or one whose events and status are both null or empty. A package with
     * status only passes without the fill-in step. As a side effect it fills blank resolutions in
     * the event models, and because packages share the logger's lists, those models change in
     * place.
     */
    private boolean checkLogPackageDataModelBeforeSend(LogPackageDataModel DataModel) {
        if (DataModel == null) {
            this.log("checkLogPackageDataModelBeforeSend logPackageDataModel == null");
            return false;
        }

        List<LogEventPairsDataModel> events = DataModel.events;
        List<LogStatusDataModel> status = DataModel.status;

        if ( events == null || events.size() == 0 ) {
            if ( status == null || status.size() == 0 ) {
                return false;
            }
        }

        if (events == null) {
            return true;
        }

        String resolution = "";

        // Fill in missing resolutions from the last known one, walking from the newest event
        for (int i = events.size() - 1; i >= 0; i--) {
            // Example: with E0 having both r values blank, and E1 having prev r 640x360 and cur r
            // blank, index 1 sets resolution to 640x360 and fills E1.cur. Index 0 then fills both
            // blanks in E0. prev is read after cur, so prev's value wins when both are set.
            LogEventPairsDataModel eventsPairs = events.get(i);

            if (eventsPairs == null) {
                continue;
            }

            if (eventsPairs.cur != null && !TextUtils.isEmpty(eventsPairs.cur.r)) {
                resolution = eventsPairs.cur.r;
            }

            if (eventsPairs.prev != null && !TextUtils.isEmpty(eventsPairs.prev.r)) {
                resolution = eventsPairs.prev.r;
            }

            if (eventsPairs.cur != null && TextUtils.isEmpty(eventsPairs.cur.r) && !TextUtils.isEmpty(resolution)) {
                eventsPairs.cur.r = resolution;
            }

            if (eventsPairs.prev != null && TextUtils.isEmpty(eventsPairs.prev.r) && !TextUtils.isEmpty(resolution)) {
                eventsPairs.prev.r = resolution;
            }
        }

        return true;
    }

    /**
     * Validates, serializes and posts the package without blocking. The outcome is handled in the
     * callback on a client thread.
     */
    private synchronized void sendLogToServer(LogPackageDataModel logPackageDataModel) {
        if (logPackageDataModel == null) {
            this.log("sendLogToServer logPackageDataModel == null");
            return;
        }

        if (!this.checkLogPackageDataModelBeforeSend(logPackageDataModel)) {
            this.log("sendLogToServer check package data error!!!!!");
            return;
        }

        String content = this.gson.toJson(logPackageDataModel);

        if (TextUtils.isEmpty(content)) {
            return;
        }

        final List<LogEventPairsDataModel> sentEvents = logPackageDataModel.events != null ? new ArrayList<LogEventPairsDataModel>(logPackageDataModel.events) : new ArrayList<LogEventPairsDataModel>();
        final List<LogStatusDataModel> sentStatus = logPackageDataModel.status != null ? new ArrayList<LogStatusDataModel>(logPackageDataModel.status) : new ArrayList<LogStatusDataModel>();

        Request.Builder builder = new Request.Builder();
        builder.url(this.url);
        builder.addHeader("content-type", "application/json; charset=UTF-8");

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), content);
        builder.post(body);

        Request request = builder.build();

        this.okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                 log("sendLogToServer onFailure " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only a successful HTTP status clears the stored copy and removes the sent entries
                // from both lists. A failure or an unsuccessful response leaves them in place, so
                // later stores and sends include the same data again.
                if (response.isSuccessful()) {
                    log("onResponse isSuccessful ");

                    ExoPlayerRemoteLogger.this.resetLogLocal();

                    synchronized (ExoPlayerRemoteLogger.this) {
                        status.removeAll(sentStatus);
                        events.removeAll(sentEvents);
                    }

                } else {
                    log("onResponse failure ");
                }

                response.close();
            }
        });
    }

    /**
     * Sets initialed first so the transition methods accept calls right after init. Setting the
     * type back to init means a first play is never treated as a repeat.
     */
    private synchronized void reset() {
        this.initialed = true;
        this.previousLogEventDataModel = null;
        this.currentLogEventDataModel = null;
        this.currentLogEventType = LogEventType.init;

        this.events.clear();
        this.status.clear();

        this.exception = null;

        this.totalTransferByteSize = 0;
    }

    /**
     * A pair is added only when both the previous and the new model are non-null. A null from the
     * generator therefore yields no pair on that call or on the next one.
     */
    private synchronized void updateCurrentEventModel(LogEventDataModel logEventDataModel) {
        this.previousLogEventDataModel = this.currentLogEventDataModel;
        this.currentLogEventDataModel = logEventDataModel;

        if (this.previousLogEventDataModel != null && this.currentLogEventDataModel != null) {
            events.add(new LogEventPairsDataModel(this.previousLogEventDataModel, this.currentLogEventDataModel));
        }
    }

    /**
     * Builds a new package on each call, but events and status are the logger's own lists, not
     * copies.
     */
    private LogPackageDataModel generateLogPackageDataModel() {

        LogPackageDataModel logPackageDataModel = new LogPackageDataModel();

        logPackageDataModel.lv = this.LOGGER_VERSION;
        logPackageDataModel.header = this.generateLogHeaderDataModel();
        logPackageDataModel.events = this.events;
        logPackageDataModel.status = this.status;

        return logPackageDataModel;
    }

    /**
     * Without a generator this returns null, and the package is still built with a null header.
     */
    private LogHeaderDataModel generateLogHeaderDataModel() {
        if (this.logDataGenerator != null) {
            return this.logDataGenerator.generateHeader();
        }

        return null;
    }

    /**
     * Example: 1280 and 720 give "1280x720". Locale.US keeps the digits ASCII. The result is empty
     * until onVideoSize reports both dimensions above zero.
     */
    public final String getResolution() {
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            return String.format(Locale.US, "%dx%d", this.videoWidth, this.videoHeight);
        }

        return "";
    }

    /**
     * The zone is set to UTC before each format because the pattern ends in a literal Z, not a
     * zone field.
     */
    public static synchronized String getISO8601Timestamp() {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(new Date(currentTime()));
    }

    private static final long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     *
     * @param context
     *            context
     * @return
     *         w: wifi
     *         c: anything else
     */
    public static final String getNetworkType(Context context) {
        boolean isWiFi = true;
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi, so the result is then c.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWiFi = true;
        } else {
            isWiFi = false;
        }

        return isWiFi ? "w" : "c";
    }

    /**
     * For an unknown or unlisted type it reports WIFI when the active network is Wi-Fi and Unknown
     * otherwise. A missing TelephonyManager gives an empty string.
     */
    public static String getNetworkDetail(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }

        String mNetworkDetail = "";

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                mNetworkDetail = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                mNetworkDetail = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                mNetworkDetail = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mNetworkDetail = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                mNetworkDetail = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                mNetworkDetail = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                mNetworkDetail = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                mNetworkDetail = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                mNetworkDetail = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                mNetworkDetail = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mNetworkDetail = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                mNetworkDetail = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mNetworkDetail = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mNetworkDetail = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mNetworkDetail = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                mNetworkDetail = (ExoPlayerRemoteLogger.getNetworkType(context) == "w") ? "WIFI" : "Unknown";
                break;
        }

        return mNetworkDetail;
    }

    /**
     * Any type not listed, including unknown, stays Unknown.
     */
    public static final String getNetworkClass(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String mNetworkType = "Unknown";

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mNetworkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mNetworkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mNetworkType = "4G";
                break;
        }

        return mNetworkType;
    }

    /**
     * Reads the ANDROID_ID setting and returns its SHA-256 hash as lowercase hex, or null when the
     * setting is empty.
     */
    public static String getDeviceId(@NonNull Context context) {
        String hashedAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!TextUtils.isEmpty(hashedAndroidId))
            return getSHA256Hash(hashedAndroidId);
        else
            return null;
    }

    /**
     * Each of the 32 digest bytes becomes two hex digits, 64 characters in all. %02x on a byte
     * prints its unsigned value, so -1 becomes ff. If SHA-256 is unavailable, the result is an
     * empty string.
     */
    private static String getSHA256Hash(@NonNull String str) {
        final StringBuilder buff = new StringBuilder();

        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            final byte[] hash = md.digest(str.getBytes());

            for (final byte b : hash)
                buff.append(String.format("%02x", b));
        } catch (NoSuchAlgorithmException e) {
            new StringBuilder().append("getSHA256Hash ").append(e.getMessage());
        }

        return buff.toString();
    }

    /**
     * Each tick records one snapshot and saves the package. Every AUTO_SEND_LOG_PER_RECORD_LOGS-th
     * tick it also posts the package and restarts the count. A new instance per startTimer means
     * the count starts at 0 each session.
     */
    class CustomTimerTask extends TimerTask {

        private int recordLogCount = 0;

        @Override
        public void run() {
            log("CustomTimerTask run ");

            this.recordLogCount++;

            ExoPlayerRemoteLogger.this.recordStatusLog();
            // Saving on every tick keeps the stored copy at most one interval behind the in-memory
            // lists.
            ExoPlayerRemoteLogger.this.storeLogToLocal();

            if (this.recordLogCount >= AUTO_SEND_LOG_PER_RECORD_LOGS) {
                this.recordLogCount = 0;

                ExoPlayerRemoteLogger.this.sendLogToServer(ExoPlayerRemoteLogger.this.generateLogPackageDataModel());
            }
        }
    }

    private void log(String text) {
        new StringBuilder().append(Integer.toHexString(this.hashCode())).append("_").append(text);
    }
}
