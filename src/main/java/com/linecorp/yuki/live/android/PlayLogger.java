/*
 * Gathers playback telemetry for one session and sends it in batches through
 * YukiPlayNativeService. changeState queues prev/cur event pairs, a status timer adds a status
 * sample every minute, and a send timer sends session info plus both queues every ten minutes and
 * then empties them; stop sends whatever is left. The queues are shared with the timer threads and
 * guarded by lock, while state changes and start/stop are synchronized on the logger itself.
 * Statistics come from a PlayStatisticsSource held through a weak reference.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayLogger {
    private static final String logTag = "k";

    public enum PlayState {
        Init("init", 0),
        Play("play", 1),
        Buffering("buffering", 2),
        Stop("stop", 3);

        /**
         * eventName becomes the ev value of each event JSON.
         */
        private final String eventName;
        private final int order;

        PlayState(String eventName, int order) {
            this.eventName = eventName;
            this.order = order;
        }
    }

    public interface PlayStatisticsSource {
        PlayStatistics takePlayStatistics();
    }

    public final static class PlayStatistics {
        public String timestamp = "";
        public String sessionId = "";
        public String url = "";

        public String uniqueQuery;
        public String playerType = "";
        public int transferRate;
        public int position;
        public int receivedBytes;
        public int mediaBytes;
        public int roundTripTime;

        /**
         * Init events omit the resolution and only Stop carries err; e.g. Play at 1280x720 gives r
         * "1280x720" and no err key.
         */
        public final JSONObject toEventJson(PlayState playState, int err, int frameW, int frameH) {
            JSONObject ret = new JSONObject();

            try {
                ret.put("ts", timestamp);
                ret.put("ev", playState.eventName);
                if (playState != PlayState.Init)
                    ret.put("r", String.format(Locale.ENGLISH, "%dx%d", frameW, frameH));
                ret.put("prtc", playerType);
                ret.put("tr", String.valueOf(transferRate));
                ret.put("pos", String.valueOf(position));
                if (playState.eventName.equals(PlayState.Stop.eventName)) {
                    ret.put("err", String.valueOf(err));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

    }

    private Context context;
    private WeakReference<PlayStatisticsSource> statisticsSourceRef;
    private String sessionId;

    private Timer logTimer;
    private Timer statusTimer;
    /**
     * Send interval of ten minutes; status samples are taken every minute, so a full batch holds
     * about ten.
     */
    private long sendIntervalMs = 10 * 60 * 1000;
    private long statusIntervalMs = 60 * 1000;

    int frameRate;
    int frameWidth;
    int frameHeight;

    private PlayState state;
    private PlayStatistics lastStatistics;

    Object lock = new Object();
    private JSONArray pendingEvents = new JSONArray();
    JSONArray statusSamples = new JSONArray();

    public PlayLogger(Context context, String sessionId, PlayStatisticsSource statisticsSource) {
        DebugLog.logDebug(logTag, "constructor is called");

        this.context = context;
        this.sessionId = sessionId;
        this.statisticsSourceRef = new WeakReference<>(statisticsSource);

        YukiPlayNativeService.setNetworkInfo(context,
                DeviceInfo.getNetworkClass(context),
                DeviceInfo.getNetworkDetail(context),
                DeviceInfo.getMCC(context),
                DeviceInfo.getMNC(context));
    }

    final void sendLog() {
        DebugLog.logDebug(logTag, "sendLog is called");

        // Sending and resetting happen under lock, so no event or sample added by another thread
        // is lost between the two steps.
        synchronized (lock) {
            YukiPlayNativeService.sendLog(
                    Objects.toString(sessionId, ""),
                    String.valueOf(1),
                    Objects.toString(buildSessionInfo().toString(), ""),
                    Objects.toString(pendingEvents.toString(), ""),
                    Objects.toString(statusSamples.toString(), "")
            );

            // New arrays start the next batch, so each event is sent once.
            pendingEvents = new JSONArray();
            statusSamples = new JSONArray();
        }
    }

    private JSONObject buildSessionInfo() {
        JSONObject ret = new JSONObject();

        PlayStatisticsSource statisticsSource = statisticsSourceRef.get();

        // Each call takes fresh statistics from the source; the resolution comes from this
        // logger's frame fields, not from the statistics.
        PlayStatistics statistics = statisticsSource.takePlayStatistics();

        try {
            ret.put("id", statistics.sessionId);
            ret.put("url", statistics.url);
            ret.put("nt", YukiLiveNativeService.getNetworkType(context));
            ret.put("pt", "app");
            ret.put("os", "android");
            ret.put("uq", statistics.uniqueQuery);
            ret.put("vt", "live");
            ret.put("r", String.format(Locale.ENGLISH, "%dx%d", frameWidth, frameHeight));
            ret.put("prtc", statistics.playerType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    final JSONObject buildStatusJson() {
        JSONObject ret = new JSONObject();

        PlayStatisticsSource statisticsSource = statisticsSourceRef.get();

        PlayStatistics statistics = statisticsSource.takePlayStatistics();

        try {
            // One status sample holds the timestamp, throughput and byte counters at that moment,
            // all as strings.
            ret.put("ts", statistics.timestamp);
            ret.put("r", String.format(Locale.ENGLISH, "%dx%d", frameWidth, frameHeight));
            ret.put("prtc", statistics.playerType);
            ret.put("tr", String.valueOf(statistics.transferRate));
            ret.put("pos", String.valueOf(statistics.position));
            ret.put("rbs", String.valueOf(statistics.receivedBytes));
            ret.put("mbs", String.valueOf(statistics.mediaBytes));
            ret.put("rtt", String.valueOf(statistics.roundTripTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public synchronized final void changeState(PlayState play, int err) {
        // Repeating the current state adds nothing.
        if (play == state)
            return;

        PlayStatistics statistics = statisticsSourceRef.get().takePlayStatistics();

        // The first call after construction or stop, or any call with Init, only records a
        // baseline and sets state to Init, whatever play was; the next change then reports Init to
        // the new state.
        if (play != PlayState.Init && lastStatistics != null) {
            JSONObject json = new JSONObject();
            try {
                // prev describes the old state with the earlier statistics and cur the new state
                // with the current ones, and both get the same err value; e.g. Init to Play gives
                // prev without r and cur with r.
                json.put("prev", lastStatistics.toEventJson(state, err, frameWidth, frameHeight));
                json.put("cur", statistics.toEventJson(play, err, frameWidth, frameHeight));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            lastStatistics = statistics;
            state = play;
            // changeState holds the logger monitor, not lock, so the queue append needs lock too.
            synchronized (lock) {
                pendingEvents.put(json);
            }
        } else {
            lastStatistics = statistics;
            state = PlayState.Init;
            // The baseline's transfer rate is zeroed, so the next prev entry reports tr 0.
            lastStatistics.transferRate = 0;
        }
    }

    public final synchronized void start() {
        DebugLog.logDebug(logTag, "start is called");
        if (isRunning()) {
            return;
        }
        logTimer = new Timer("PlayLogger");
        // Both timers first fire after one full interval, not at start.
        logTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendLog();
            }
        }, sendIntervalMs, sendIntervalMs);
        statusTimer = new Timer("StatusTimer");
        statusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Building and adding the sample under lock keeps sendLog from swapping the array
                // in the middle of the add.
                synchronized (lock) {
                    statusSamples.put(buildStatusJson());
                }
            }
        }, statusIntervalMs, statusIntervalMs);
    }

    public final synchronized void stop() {
        if (!isRunning()) {
            return;
        }

        logTimer.cancel();
        logTimer = null;

        statusTimer.cancel();
        statusTimer = null;

        // Clearing lastStatistics and state makes the next changeState start from a new baseline.
        lastStatistics = null;
        state = null;

        // The final send flushes the events and samples gathered since the last timer send.
        sendLog();
    }

    public final boolean isRunning() {
        // Running depends on logTimer alone, which start and stop set and clear together with
        // statusTimer.
        return (logTimer != null);
    }
}
