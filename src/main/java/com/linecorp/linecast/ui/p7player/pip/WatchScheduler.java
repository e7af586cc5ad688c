/*
 * Reports to PlayerService.watchStream that a stream is being watched, once per slot of a
 * schedule. The constructor turns the given absolute slot times into gaps between neighbouring
 * slots. scheduleWatchEvent takes the first gap and posts message 200 on a main-thread Handler
 * after that gap plus TIMEOUT_MS. When the message fires, the handler sends the request and calls
 * scheduleWatchEvent again from either callback, so the chain runs until the list is empty.
 * clearWatchEvent empties the list and drops the pending message, which stops the chain; all of
 * this runs on the main looper.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public final class WatchScheduler {
    private static final Long TIMEOUT_MS = 2000L;
    final List<Long> intervals;
    private final String streamId;
    /**
     * Gap of the message now waiting; set when posted and reset to null when it fires.
     */
    Long currentDelay;
    /**
     * Set once clearWatchEvent has run; a request still in flight then schedules nothing.
     */
    private boolean cleared;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 200) {
                currentDelay = null;
                final Long intervalSlot = (Long) msg.obj;
                AppLogger.debug("Watcher", "sendWatch intervalSlot " + intervalSlot);
                // Returning here schedules nothing more, so the chain ends.
                if (TextUtils.isEmpty(streamId)) {
                    AppLogger.debug("Watcher", "sendWatch streamId error");
                    return;
                }
                PlayerService.watch(new StreamIdRequest(streamId), new ApiCallback() {

                    @Override
                    public final void onError(Throwable t) {
                        if (cleared) {
                            return;
                        }
                        // Put the slot back so it is retried with the next schedule
                        intervals.add(intervalSlot);
                        scheduleWatchEvent();
                    }

                    @Override
                    public final void onSuccess(Object o) {
                        scheduleWatchEvent();
                    }
                });
            }
        }
    };

    public WatchScheduler(String streamId, List<Long> intervals) {
        this.streamId = streamId;
        List<Long> intervals1 = new ArrayList<>();
        if (intervals != null) {
            // Convert absolute times into the delay between consecutive slots
            Long previous = -1L;
            // Example: slots 10, 30, 60 become gaps 10, 20, 30; the first slot is kept as is.
            for (Long intervalSlot : intervals) {
                intervals1.add(previous == -1L ? intervalSlot : intervalSlot - previous);
                previous = intervalSlot;
            }
        }
        this.intervals = intervals1;
    }

    public final void scheduleWatchEvent() {
        AppLogger.debug("Watcher", "scheduleWatchEvent ");
        if (!isDataValid()) {
            AppLogger.debug("Watcher", "scheduleWatchEvent data error!!");
            return;
        }
        // Keeps at most one pending message, though each call still consumes one gap from the
        // list.
        handler.removeMessages(200);
        currentDelay = intervals.remove(0);
        AppLogger.debug("Watcher", "scheduleWatchEvent event delay time " + currentDelay);
        // Delays are in milliseconds: a gap of 20 fires after 20 + 2000 = 2020 ms.
        handler.sendMessageDelayed(handler.obtainMessage(200, currentDelay), currentDelay + TIMEOUT_MS);
    }

    public final void clearWatchEvent() {
        AppLogger.debug("Watcher", "clearWatchEvent ");
        if (intervals == null) {
            AppLogger.debug("Watcher", "clearWatchEvent date error");
            return;
        }
        cleared = true;
        intervals.clear();
        handler.removeMessages(200);
    }

    private boolean isDataValid() {
        if (TextUtils.isEmpty(streamId)) return false;
        return intervals != null && intervals.size() > 0;
    }
}
