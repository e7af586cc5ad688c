/*
 * Holds an Android log tag that must fit the 23-character tag limit, and offers level-gated
 * methods that test Log.isLoggable for that tag and then return. The static checks consult
 * BillingFlags.isInitialized() and return either way.
 */
package jp.quatenex.common.android.billing.common;

import android.util.Log;

import jp.quatenex.common.android.billing2.BillingFlags;

public final class BillingLogger {
    public static final BillingLogger defaultLogger = new BillingLogger("n");
    protected final String tag;

    /**
     * A null tag throws NullPointerException from length(); a 24-character tag throws
     * IllegalArgumentException, while 23 characters is accepted.
     */
    public BillingLogger(String tag) throws NullPointerException, IllegalArgumentException {
        int length = tag.length();
        if (23 < length) {
            throw new IllegalArgumentException("tag's length is over 23. : " + tag);
        }
        this.tag = tag;
    }

    public static void checkInitialized() {
        if (BillingFlags.isInitialized()) {
            return;
        }
    }

    public static void checkReady() {
        if (BillingFlags.isInitialized()) {
            return;
        }
    }

    public final void error() {
        // Level 6 is Log.ERROR; the warn methods gate on 5, which is Log.WARN.
        if (!Log.isLoggable(this.tag, 6)) {
            return;
        }
    }

    public final void logError() {
        if (!Log.isLoggable(this.tag, 6)) {
            return;
        }
    }

    public final void debug() {
        if (!Log.isLoggable(this.tag, 4)) {
            return;
        }
    }

    public final void warn() {
        if (!Log.isLoggable(this.tag, 5)) {
            return;
        }
    }

    public final void warnWithTrace() {
        if (!Log.isLoggable(this.tag, 5)) {
            return;
        }
    }
}
