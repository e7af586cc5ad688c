package com.linecorp.linecast.p7creator.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks once a second on the main thread toward an end time and reports the time left to its
 * listener. Times are corrected by an offset (the server time difference) that is subtracted from
 * the device clock. The timer stops by itself after the tick that reports no time left.
 */
public final class CountdownTimer {

    public interface TickListener {
        void onTick(CountdownTimer timer, long millisUntilFinished, long remainingMillis);
    }

    public interface CountdownListener extends TickListener {
    }

    private static final long TICK_INTERVAL_MS = 1000L;

    public TickListener listener;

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
            long now = System.currentTimeMillis() - offset;
            long untilFinished = endTime - now;
            long remaining = Math.max(0L, untilFinished);
            if (listener != null) {
                listener.onTick(CountdownTimer.this, untilFinished, remaining);
            }
            if (remaining <= 0L) {
                stop();
            } else if (running) {
                handler.postDelayed(this, TICK_INTERVAL_MS);
            }
        }
    };

    /** Sets the time range and the clock offset without starting. */
    public void schedule(long startTime, long endTime, long offset) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.offset = offset;
    }

    /** Schedules and starts at once. */
    public void start(long startTime, long endTime, long offset) {
        schedule(startTime, endTime, offset);
        start();
    }

    /** Starts ticking; the first tick comes at once. */
    public void start() {
        stop();
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
