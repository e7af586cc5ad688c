/*
 * Sends watch reports for a stream at set times through PlayerService. The constructor turns
 * absolute watch times into a queue of gaps; scheduleWatchEvent pops the head and posts one
 * delayed main-thread message, and each report's result schedules the next, so at most one report
 * is pending at a time. clearWatchEvent empties the queue and stops the chain for good.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class Watcher {

    private static final String TAG = "Watcher";

    /**
     * Added to every gap, so a gap of 5000 ms fires after 7000 ms.
     */
    private static final Long PADDING_MS = 2000L;

    final List<Long> watchSlots;

    private final String streamId;

    /**
     * Message code 200 marks a due report; it runs on the main thread. A failed report puts its
     * gap back at the queue's tail, so it is retried after the remaining gaps.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                currentDelay = null;
                final Long eventDelay = (Long) msg.obj;
                Logger.debug(TAG, "sendWatch intervalSlot " + eventDelay);
                if (TextUtils.isEmpty(streamId)) {
                    Logger.debug(TAG, "sendWatch streamId error");
                    return;
                }
                PlayerService.watch(new StreamIdRequest(streamId), new BaseApiSubscriber() {
                    @Override
                    public void handleUnhandledError(Throwable cause) {
                        if (cleared) {
                            return;
                        }
                        watchSlots.add(eventDelay);
                        scheduleWatchEvent();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        scheduleWatchEvent();
                    }
                });
            }
        }
    };

    /**
     * Gap of the report now pending, or null once its message has fired.
     */
    Long currentDelay;

    /**
     * Set by clearWatchEvent and never reset; stops failed reports from being queued again.
     */
    private volatile boolean cleared;

    public Watcher(String streamId, List<Long> watchData) {
        this.streamId = streamId;
        List<Long> watchList = new ArrayList<>();
        if (watchData != null) {
            // Convert absolute watch times into intervals between consecutive entries
            Long last = -1L;
            for (Long data : watchData) {
                // The first time is kept as it is, later ones become differences: times 5000,
                // 12000, 20000 give gaps 5000, 7000, 8000.
                Long cal = last == -1L ? data : data - last;
                watchList.add(cal);
                last = data;
            }
        }
        this.watchSlots = watchList;
    }

    public final void scheduleWatchEvent() {
        Logger.debug(TAG, "scheduleWatchEvent ");
        if (!hasValidData()) {
            Logger.debug(TAG, "scheduleWatchEvent data error!!");
            return;
        }
        // Drops any report still pending, so rescheduling replaces it rather than adding a second
        // one.
        handler.removeMessages(200);
        final Long eventDelay = watchSlots.remove(0);
        currentDelay = eventDelay;
        Logger.debug(TAG, "scheduleWatchEvent event delay time " + eventDelay);
        handler.sendMessageDelayed(handler.obtainMessage(200, eventDelay), eventDelay + PADDING_MS);
    }

    public final void clearWatchEvent() {
        Logger.debug(TAG, "clearWatchEvent ");
        if (watchSlots == null) {
            Logger.debug(TAG, "clearWatchEvent date error");
            return;
        }
        // onSuccess has no cleared check; the emptied queue makes its scheduleWatchEvent call
        // return early.
        cleared = true;
        watchSlots.clear();
        handler.removeMessages(200);
    }

    private boolean hasValidData() {
        if (TextUtils.isEmpty(streamId)) {
            return false;
        }

        if (watchSlots == null || watchSlots.size() <= 0) {
            return false;
        }

        return true;
    }
}
