/*
 * Immutable wrapper for one int, retryPeriodSec; two results are equal when those ints are equal.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class AppLogResult {
    private final int retryPeriodSec;

    public AppLogResult(final int retryPeriodSec) {
        this.retryPeriodSec = retryPeriodSec;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppLogResult)) return false;
        final AppLogResult other = (AppLogResult) o;
        if (this.getRetryPeriodSec() != other.getRetryPeriodSec()) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // With a single int field the hash is 59 + retryPeriodSec, so 30 gives 89; values near
        // Integer.MAX_VALUE wrap around silently.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getRetryPeriodSec();
        return result;
    }

    @Override
    public final String toString() {
        return "AppLogResult(retryPeriodSec=" + this.getRetryPeriodSec() + ")";
    }

    public final int getRetryPeriodSec() {
        return this.retryPeriodSec;
    }
}
