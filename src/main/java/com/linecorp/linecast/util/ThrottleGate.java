package com.linecorp.linecast.util;

import android.os.Handler;

/**
 * A value set for a while and then replaced, used to ignore repeated taps and events: set it to
 * "busy" with a delayed return to "free", and check {@link #value} before acting. Build it on a
 * Looper thread; the delayed change runs there.
 */
public final class ThrottleGate<T> {

    private final Handler handler = new Handler();
    private Runnable pending;

    public T value;

    /** Sets {@code now} at once and {@code later} after the delay; a newer call replaces a pending one. */
    public void setTemporarily(T now, final T later, long delayMillis) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        value = now;
        pending = new Runnable() {
            @Override
            public void run() {
                value = later;
                pending = null;
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public void hold(T now, T later, long delayMillis) {
        setTemporarily(now, later, delayMillis);
    }
}
