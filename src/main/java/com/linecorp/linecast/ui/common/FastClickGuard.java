/*
 * Limits clicks app-wide through static state. A call is refused when it comes less than one
 * second after the last accepted call.
 */
package com.linecorp.linecast.ui.common;

import com.linecorp.linecast.logging.Logger;

public final class FastClickGuard {

    private static long lastClickTime = 0;
    private static long minIntervalMillis = 1000;
    private static int pending = -1;

    /** Returns true when called again before the minimum interval has passed. */
    public static final boolean isFastClick() {
        final long intervalMillis = minIntervalMillis;
        final long now = System.currentTimeMillis();

        boolean refuse;
        // With no recorded time yet, the first call is always accepted.
        if (pending != -1 || lastClickTime <= 0) {
            refuse = false;
        } else {
            refuse = (now - lastClickTime) < intervalMillis;
        }

        if (refuse) {
            Logger.debug("isFastClick break!!!!!!!!!!!");
            return true;
        } else {
            // Only accepted calls move the timestamp, so refused taps don't extend the wait. E.g.
            // accepted at 1000, refused at 1500, accepted at 2000.
            lastClickTime = now;
            pending = -1;
            return false;
        }
    }
}
