package com.linecorp.linecast.p7creator.pk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown ticker on the main thread. It holds a time window (start and end, in server time) and
 * the offset between the local clock and the server clock (local minus server). While running it
 * calls the listener about once a second with the window's whole duration (end less start) and the
 * time left until the end, both in ms. It does not stop by itself at the end: listeners stop it.
 */
public class TimeUpdater {

    private static final long INTERVAL_MS = 1000L;

    public interface TimeUpdateListener {
        void onUpdateTime(TimeUpdater updater, long duration, long remainTime);
    }

    public TimeUpdateListener listener;
    /**
     * Whatever the owner ties to this timer (for a guest invitation, the invited user), read back in
     * the listener.
     */
    public Object data;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private long endTime;
    private long offset;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is aligned to the uptime clock so that slow listeners do not drift it.
            long next = SystemClock.uptimeMillis() + INTERVAL_MS;
            long current = getCurrentTime();
            if (listener != null) {
                listener.onUpdateTime(TimeUpdater.this, endTime - startTime, endTime - current);
            }
            if (running) {
                handler.postAtTime(this, next);
            }
        }
    };

    public void setListener(TimeUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * @param startTime start of the window, server time
     * @param endTime   end of the window, server time
     * @param offset    local clock minus server clock
     */
    public void setTimes(long startTime, long endTime, long offset) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.offset = offset;
    }

    /**
     * Server time now: the local clock less the offset.
     */
    public long getCurrentTime() {
        return System.currentTimeMillis() - offset;
    }

    public void start() {
        startDelayed(0L);
    }

    public void start(long startTime, long endTime, long offset) {
        setTimes(startTime, endTime, offset);
        start();
    }

    public void startDelayed(long startTime, long endTime, long offset, long delay) {
        setTimes(startTime, endTime, offset);
        startDelayed(delay);
    }

    private void startDelayed(long delay) {
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, Math.max(0L, delay));
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
