/*
 * Tracks watching of one stream for a fragment. A one-second timer adds to watched time and tells
 * listeners about each tick. Once per retry period it flushes queued hearts (loves). With watch
 * slots on, it also fetches current on-air or channel-program info and reports one due watch slot.
 * Otherwise it posts a "watching" app log instead. A positive retry period in a server response
 * that differs from the current one rebuilds the timer. resume() starts the timer; stop2() stops
 * it, flushes and marks the manager stopped. The timer thread, the main thread and API callbacks
 * all touch sentSlots, the love lists, watchedTime and retryPeriodMs.
 */
package com.linecorp.linecast.ui.p7player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PlayerApi;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.AppLogRequest;
import com.linecorp.linecast.apiclient.p7model.AppLogResult;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramCurrentInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendHeartRequest;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.MultiAudioRequests;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.apiservice.ReactionService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.LoginHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class PromptlyStatsManager {
    /**
     * Iterated directly, not copied, on every tick, every period and every server response.
     */
    final List<StatsListener> listeners = new ArrayList<>();
    /**
     * Weak, so holding the manager does not keep the fragment reachable. Responses reach listeners
     * only while FragmentUtils.isActive accepts the referent.
     */
    final WeakReference<Fragment> fragmentRef;
    /**
     * The fragment's hash in hex keeps log lines of different fragments apart, e.g.
     * "PromptlyStatsManager_1a2b3c".
     */
    final String tag;
    /**
     * Key is the seconds of watching after which a watch report is due. The value is true once a
     * report is sending or sent, and false while it is still due; a failed request turns it back
     * to false.
     */
    final HashMap<Long, Boolean> sentSlots = new HashMap<>();
    /**
     * Filled by queueLove. flushLoves empties it, and a failed batch is put back at its front.
     */
    List<Long> pendingLoveTimestamps = new ArrayList<>();
    /**
     * Snapshot of what the last flushLoves took. On-air responses clear it through
     * clearSendingLoves.
     */
    private List<Long> sendingLoveTimestamps = new ArrayList<>();
    /**
     * Only set to 0 here. Slots are measured by watchedTime minus startTime.
     */
    long startTime;
    /**
     * Milliseconds; each counted timer tick adds 1000.
     */
    long watchedTime;
    String streamId;
    /**
     * Period in milliseconds, 10 s to start. A response with a positive retryPeriodSec replaces it
     * with that value × 1000.
     */
    long retryPeriodMs;
    /**
     * Chooses each period between the on-air fetch plus watch-slot branch and the app-log branch.
     */
    boolean sendWatchSlot;
    boolean legacyApi;
    /**
     * Set by stop2. Responses check it, so a late reply with a new period does not rebuild a
     * stopped timer.
     */
    boolean stopped;
    /**
     * Null while no timer runs; resume() uses that to avoid a second timer.
     */
    Timer timer;

    public PromptlyStatsManager(Fragment fragment, String streamId, boolean legacyApi, boolean sendWatchSlot,
                                @Nullable List<Long> values) {
        this.startTime = 0;
        this.watchedTime = 0;
        this.stopped = false;

        tag = "PromptlyStatsManager_" + Integer.toHexString(fragment.hashCode());
        this.streamId = streamId;
        this.legacyApi = legacyApi;
        this.sendWatchSlot = sendWatchSlot;
        retryPeriodMs = 10 * 1000;
        fragmentRef = new WeakReference<>(fragment);
        // A null list means no watch slots. Repeated values collapse into one map key.
        if (values != null) {
            for (Long value : values) {
                sentSlots.put(value, false);
            }
        }
    }

    /**
     * The retry-period paths also call this and then clear stopped right away, so its flush and
     * slot send run on every period change as well.
     */
    public final void stop2() {
        if (timer != null) {
            this.timer.cancel();
            this.timer = null;
            Logger.log(tag, "stop()");
        }
        // Flushes now so queued hearts are not left waiting for a period tick that will no longer
        // come.
        if (this.pendingLoveTimestamps.size() > 0) {
            flushLoves();
        }

        if (this.sendWatchSlot) {
            // Sends at most one due slot, even if several are already due.
            final Long nextSlot = nextWatchSlot();
            if (nextSlot != null) {
                sendWatchSlot(nextSlot);
            }
        }
        this.stopped = true;
    }

    /**
     * An empty streamId returns before the slot is marked, so it stays due.
     */
    final void sendWatchSlot(final Long slot) {
        if (TextUtils.isEmpty(streamId)) return;
        // Marked before the request so a later period's nextWatchSlot skips it while the request
        // is in flight. Failure sets it back to false, so the next period retries it.
        this.sentSlots.put(slot, true);

        final BaseApiSubscriber callback = new BaseApiSubscriber() {
            @Override
            public final void onSuccess(Object o) {
                PromptlyStatsManager.this.sentSlots.put(slot, true);
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                PromptlyStatsManager.this.sentSlots.put(slot, false);
            }
        };
        PlayerService.watch(new StreamIdRequest(streamId), callback);
    }

    @Nullable
    final synchronized Long nextWatchSlot() {
        if (LoginHelper.isLoggedIn()) {
            for (Map.Entry<Long, Boolean> entry : this.sentSlots.entrySet()) {
                long watchedAfterStartTime = this.watchedTime - this.startTime;
                long slot = entry.getKey();
                if (watchedAfterStartTime > slot * 1000 && !entry.getValue()) {
                    // need send request
                    Logger.log(tag, "needSendWatchSlot(" + slot + ") startTime:" + startTime + " watchAfterStartTime:"
                            + watchedTime);
                    return slot;
                }
            }
        }

        return null;
    }

    /**
     * Synchronized with flushLoves, so a love added during a flush lands either in the snapshot or
     * in the emptied pending list.
     */
    public final synchronized void queueLove(long offset) {
        this.pendingLoveTimestamps.add(offset);
    }

    final synchronized void flushLoves() {
        if (this.pendingLoveTimestamps.size() > 0) {
            // copy pending -> sending
            this.sendingLoveTimestamps.clear();
            this.sendingLoveTimestamps.addAll(this.pendingLoveTimestamps);
            // clear pending
            this.pendingLoveTimestamps.clear();

            final ArrayList<Long> batch = new ArrayList<>();
            // One request carries at most the first 500 timestamps.
            if (this.sendingLoveTimestamps.size() > 500) {
                batch.addAll(this.sendingLoveTimestamps.subList(0, 500));
            } else {
                batch.addAll(this.sendingLoveTimestamps);
            }
            final BaseApiSubscriber callback = new BaseApiSubscriber() {
                @Override
                public final void onSuccess(Object o) {
                }

                @Override
                public final void handleUnhandledError(Throwable e) {
                    Logger.logFailure(tag, "sendLove failed  add to notSentLoveTimestamps:" + batch.size());
                    // The callback may run outside flushLoves' lock, so it locks the manager
                    // itself before touching the list.
                    synchronized (PromptlyStatsManager.this) {
                        // Index 0 puts the failed batch ahead of loves queued since, keeping the
                        // original order for the next flush.
                        PromptlyStatsManager.this.pendingLoveTimestamps.addAll(0, batch);
                    }
                }
            };
            ReactionService.sendHeart(new SendHeartRequest(streamId, null, batch), callback);
        }
    }

    /**
     * OnAirCallback calls this on both success and error.
     */
    final synchronized void clearSendingLoves() {
        this.sendingLoveTimestamps.clear();
    }

    /**
     * Returns, for each unsent slot, the milliseconds until it is due (0 if already past), sorted
     * ascending; sent or in-flight slots are skipped. Example: watchedTime − startTime = 31000
     * with unsent slots 30, 60 and 90 gives [0, 29000, 59000].
     */
    public final List<Long> getPendingSlotDelays() {
        List<Long> delays = new ArrayList<>();
        if (sentSlots == null) {
            return delays;
        }

        Set<Long> keys = sentSlots.keySet();
        if (keys == null) {
            return delays;
        }

        long slot;
        long delay;

        for (Iterator<Long> iter = keys.iterator(); iter != null && iter.hasNext(); ) {
            slot = iter.next();
            Boolean sent = sentSlots.get(slot);
            if (sent == null || sent) {
                continue;
            }

            long watchAfterStartTime = watchedTime - startTime;
            if (watchAfterStartTime > slot * 1000) {
                delays.add(0L);
                continue;
            }
            delay = slot * 1000 - watchAfterStartTime;
            delays.add(delay);
        }
        Collections.sort(delays);
        return delays;
    }

    /**
     * onTick and onPeriodElapsed are posted to the main thread. Info callbacks fire only while the
     * fragment is active. onStopped comes from an unauthorized response.
     */
    public interface StatsListener {
        void onOnAirInfo(OnAirInfoView info);

        void onChannelInfoUpdated(ChannelProgramCurrentInfoView info);

        void onStopped();

        void onTick();

        void onPeriodElapsed();
    }

    final class StatsTimerTask extends TimerTask {

        /**
         * Starting at the full period makes the first counted tick, one second after scheduling,
         * already do the period work. After that, the work repeats every retryPeriodMs / 1000
         * ticks; e.g. 10 ticks for 10000.
         */
        private long elapsedMs = PromptlyStatsManager.this.retryPeriodMs;

        /**
         * Main-looper handler, so listeners run on the UI thread. The two Runnables are reused on
         * every tick.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                for (StatsListener listener : PromptlyStatsManager.this.listeners) {
                    listener.onTick();
                }

            }
        };
        final Runnable periodRunnable = new Runnable() {
            @Override
            public void run() {
                for (StatsListener listener : PromptlyStatsManager.this.listeners) {
                    listener.onPeriodElapsed();
                }
            }
        };

        @Override
        public final void run() {
            // Local copy, so one run uses the same stream id throughout even if the field changes.
            final String streamId = PromptlyStatsManager.this.streamId;
            // With neither a stream id nor a channel program the tick counts nothing, so watched
            // time stays put.
            if (TextUtils.isEmpty(streamId) && TextUtils.isEmpty(programId)) return;

            PromptlyStatsManager.this.watchedTime += 1000;

            handler.post(tickRunnable);

            this.elapsedMs += 1000;
            // Below the period, the tick ends after the onTick post.
            if (this.elapsedMs < PromptlyStatsManager.this.retryPeriodMs) {
                return;
            }

            handler.post(periodRunnable);
            // Reset after posting, so the next period starts counting from this tick.
            this.elapsedMs = 0;

            // send loves pendings
            if (PromptlyStatsManager.this.pendingLoveTimestamps.size() > 0) {
                flushLoves();
            }

            if (PromptlyStatsManager.this.sendWatchSlot) {
                // fetch promptly count; a channel program's counts come from the program instead
                if (!TextUtils.isEmpty(PromptlyStatsManager.this.programId)) {
                    AuthRequestManager.getInstance().requestWithRefresh(
                            LineCastApp.getService(P7ChannelApi.class).getProgramCurrentInfo(PromptlyStatsManager.this.programId),
                            new ChannelInfoCallback(), false);
                } else if (!PromptlyStatsManager.this.legacyApi) {
                    OnAirService.loadCurrentInfo(streamId, new OnAirCallback());
                } else {
                    MultiAudioRequests.INSTANCE.getCurrentInfo2(streamId, new OnAirCallback());
                }

                // send pending watch slot
                final Long timeSlot = nextWatchSlot();
                if (timeSlot != null) {
                    sendWatchSlot(timeSlot);
                }
            } else {
                // appLog to get retry-period.
                final BaseApiSubscriber callback = new BaseApiSubscriber() {
                    @Override
                    public final void onSuccess(Object o) {
                        // Seconds converted to milliseconds, e.g. retryPeriodSec 30 gives 30000. A
                        // non-positive value keeps the current period.
                        final long r = ((AppLogResult) ((ResultContainer) o).getResult()).getRetryPeriodSec() * 1000;
                        final long nr = r > 0 ? r : PromptlyStatsManager.this.retryPeriodMs;

                        if (PromptlyStatsManager.this.stopped) {
                            Logger.log(tag, "retry - stopped");
                        } else if (PromptlyStatsManager.this.retryPeriodMs != nr) {
                            Logger.log(tag, "retry:" + nr);

                            PromptlyStatsManager.this.retryPeriodMs = nr;
                            // stop2 cancels the old timer and flushes, then stopped is cleared so
                            // later responses can still rebuild it. The new task starts elapsedMs
                            // at the new period, so its first tick runs the period work.
                            stop2();
                            PromptlyStatsManager.this.stopped = false;
                            PromptlyStatsManager.this.timer = new Timer();
                            PromptlyStatsManager.this.timer.scheduleAtFixedRate(new StatsTimerTask(), 1000, 1000);
                        }
                    }

                    @Override
                    public final boolean onUnauthorized(QueryResponse resp) {
                        for (StatsListener listener : PromptlyStatsManager.this.listeners) {
                            listener.onStopped();
                        }
                        return true;
                    }
                };
                // This branch always reports the ARCHIVED status with the "watching" event.
                final AppLogRequest appLogRequest
                        = new AppLogRequest("watching", streamId, StreamStatus.ARCHIVED);
                AuthRequestManager.getInstance().requestWithRefresh(
                        LineCastApp.getService(P7PlayerApi.class).appLog(appLogRequest), callback, false);
            }
        }
    }

    /**
     * Shared by the per-period fetch and refresh(). The listener call is gated on the fragment,
     * but the retry-period update runs either way.
     */
    final class OnAirCallback extends BaseApiSubscriber {
        @Override
        public final void onSuccess(Object o) {
            ResultContainer r = (ResultContainer) o;
            // Each response, successful or not, ends the current love snapshot.
            clearSendingLoves();
            final OnAirInfoView info = (OnAirInfoView) r.getResult();
            if (FragmentUtils.isActive(PromptlyStatsManager.this.fragmentRef.get())) {
                for (StatsListener listener : PromptlyStatsManager.this.listeners) {
                    listener.onOnAirInfo(info);
                }
            }
            // Same conversion and rebuild rule as the app-log callback: a positive seconds value ×
            // 1000, else the current period.
            final long r1 = info.getRetryPeriodSec() * 1000;
            final long nr = r1 > 0 ? r1 : PromptlyStatsManager.this.retryPeriodMs;

            if (PromptlyStatsManager.this.stopped) {
                Logger.log(tag, "retry - stopped");
            } else if (PromptlyStatsManager.this.retryPeriodMs != nr) {
                Logger.log(tag, "retry:" + nr);

                PromptlyStatsManager.this.retryPeriodMs = nr;
                stop2();
                PromptlyStatsManager.this.stopped = false;
                PromptlyStatsManager.this.timer = new Timer();
                PromptlyStatsManager.this.timer.scheduleAtFixedRate(new StatsTimerTask(), 1000, 1000);
            }
        }

        @Override
        public final void handleUnhandledError(Throwable e) {
            Logger.logError(e, "Failed to request love or promptly_count.");
            // The snapshot is cleared on error as well as on success.
            clearSendingLoves();
        }

        @Override
        public final boolean onUnauthorized(QueryResponse resp) {
            for (StatsListener listener : PromptlyStatsManager.this.listeners) {
                listener.onStopped();
            }
            return true;
        }
    }

    /**
     * Starts the one-second stats timer, the same way a retry-period change rebuilds it; a running
     * timer is left as it is. stop2 is the counterpart.
     */
    public final void resume() {
        if (timer != null) {
            return;
        }
        // Cleared so responses may later rebuild the timer when the retry period changes.
        stopped = false;
        timer = new Timer();
        timer.scheduleAtFixedRate(new StatsTimerTask(), 1000, 1000);
    }

    /**
     * Adds the watch slots (seconds of watching) still due, as the constructor does with values.
     */
    public final synchronized void setTransmissionInterval(@Nullable List<Long> values) {
        // put overwrites, so a slot already marked sent becomes due again if it is passed in here.
        if (values != null) {
            for (Long value : values) {
                sentSlots.put(value, false);
            }
        }
    }

    /**
     * Fetches the current on-air counts at once instead of waiting for the next period.
     */
    public final void refresh(String reason) {
        Logger.log(tag, "refresh: " + reason);
        // Unlike the timer, this ignores programId and sendWatchSlot. An empty streamId sends
        // nothing. The reply may still change the retry period and rebuild the timer.
        if (TextUtils.isEmpty(streamId)) return;
        if (!legacyApi) {
            OnAirService.loadCurrentInfo(streamId, new OnAirCallback());
        } else {
            MultiAudioRequests.INSTANCE.getCurrentInfo2(streamId, new OnAirCallback());
        }
    }

    /**
     * In channel mode, the program whose current counts are fetched each period; null otherwise.
     */
    String programId;

    /**
     * Hands a channel program's current info to the listeners, like OnAirCallback does for a
     * stream.
     */
    final class ChannelInfoCallback extends BaseApiSubscriber {
        @Override
        public final void onSuccess(Object o) {
            // Unlike OnAirCallback, this touches neither the love lists nor the retry period.
            final ChannelProgramCurrentInfoView info = (ChannelProgramCurrentInfoView) ((ResultContainer) o).getResult();
            if (FragmentUtils.isActive(PromptlyStatsManager.this.fragmentRef.get())) {
                for (StatsListener listener : PromptlyStatsManager.this.listeners) {
                    listener.onChannelInfoUpdated(info);
                }
            }
        }

        @Override
        public final void handleUnhandledError(Throwable e) {
            // The error is only logged. The next period's request is the retry.
            Logger.logError(e, "Failed to request the program's current info.");
        }
    }
}
