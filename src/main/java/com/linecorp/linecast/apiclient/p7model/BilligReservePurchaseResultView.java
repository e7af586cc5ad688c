/*
 * Immutable result holding an order id, a confirmation URL and an optional reserve id. Only
 * reserveId carries the androidx Nullable annotation, which documents and lint-checks null but
 * does not enforce it at runtime. equals, hashCode and toString still handle any of the three
 * fields being null.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

public final class BilligReservePurchaseResultView {
    private final String orderId;
    private final String confirmUrl;
    /**
     * A boxed Long so that an absent reserve id can be null. Callers must check getReserveId for
     * null before unboxing, or a NullPointerException results.
     */
    @Nullable
    private final Long reserveId;

    public BilligReservePurchaseResultView(final String orderId, final String confirmUrl, @Nullable final Long reserveId) {
        this.orderId = orderId;
        this.confirmUrl = confirmUrl;
        this.reserveId = reserveId;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BilligReservePurchaseResultView)) return false;
        final BilligReservePurchaseResultView other = (BilligReservePurchaseResultView) o;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$confirmUrl = this.getConfirmUrl();
        final Object other$confirmUrl = other.getConfirmUrl();
        if (this$confirmUrl == null ? other$confirmUrl != null : !this$confirmUrl.equals(other$confirmUrl))
            return false;
        final Object this$reserveId = this.getReserveId();
        final Object other$reserveId = other.getReserveId();
        // Reserve ids are compared through Long.equals, so numerically equal ids match and null
        // matches only null.
        if (this$reserveId == null ? other$reserveId != null : !this$reserveId.equals(other$reserveId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds orderId, confirmUrl and reserveId in that order with multiplier 59. A null
        // reserveId adds 0, the same as a reserve id of 0L, but equals still distinguishes the
        // two.
        final int PRIME = 59;
        int result = 1;
        final Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 0 : $orderId.hashCode());
        final Object $confirmUrl = this.getConfirmUrl();
        result = result * PRIME + ($confirmUrl == null ? 0 : $confirmUrl.hashCode());
        final Object $reserveId = this.getReserveId();
        result = result * PRIME + ($reserveId == null ? 0 : $reserveId.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "BilligReservePurchaseResultView(orderId=" + this.getOrderId() + ", confirmUrl=" + this.getConfirmUrl() + ", reserveId=" + this.getReserveId() + ")";
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getConfirmUrl() {
        return this.confirmUrl;
    }

    @Nullable
    public final Long getReserveId() {
        return this.reserveId;
    }
}
