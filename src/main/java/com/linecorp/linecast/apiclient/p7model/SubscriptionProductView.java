/*
 * Immutable, serializable description of a subscription product: its id, a free-trial day count, a
 * period type, a price per period and a currency. equals and hashCode cover all five fields. The
 * double price is compared through Double.compare and hashed from its raw bit pattern, so the two
 * stay consistent.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class SubscriptionProductView implements Serializable {
    private static final long serialVersionUID = 5639360906701576699L;

    private final String productId;

    private final int freeTrialDay;

    private final String periodType;

    /**
     * Stored as a double, so amounts such as 0.1 are binary approximations; equality is exact on
     * the bit level, with no tolerance.
     */
    private final double pricePerPeriod;

    private final String currency;

    public SubscriptionProductView(String productId, int freeTrialDay, String periodType, double pricePerPeriod, String currency) {
        this.productId = productId;
        this.freeTrialDay = freeTrialDay;
        this.periodType = periodType;
        this.pricePerPeriod = pricePerPeriod;
        this.currency = currency;
    }

    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SubscriptionProductView)) return false;
        final SubscriptionProductView other = (SubscriptionProductView) o;
        final Object this$productId = this.getProductId();
        final Object other$productId = other.getProductId();
        if (this$productId == null ? other$productId != null : !this$productId.equals(other$productId)) return false;
        if (this.getFreeTrialDay() != other.getFreeTrialDay()) return false;
        final Object this$periodType = this.getPeriodType();
        final Object other$periodType = other.getPeriodType();
        if (this$periodType == null ? other$periodType != null : !this$periodType.equals(other$periodType))
            return false;
        // Double.compare rather than != makes NaN equal to NaN and treats 0.0 and -0.0 as
        // different, matching the doubleToLongBits values used in hashCode.
        if (Double.compare(this.getPricePerPeriod(), other.getPricePerPeriod()) != 0) return false;
        final Object this$currency = this.getCurrency();
        final Object other$currency = other.getCurrency();
        if (this$currency == null ? other$currency != null : !this$currency.equals(other$currency)) return false;
        return true;
    }

    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $productId = this.getProductId();
        result = result * PRIME + ($productId == null ? 0 : $productId.hashCode());
        result = result * PRIME + this.getFreeTrialDay();
        final Object $periodType = this.getPeriodType();
        result = result * PRIME + ($periodType == null ? 0 : $periodType.hashCode());
        // Folds the 64-bit pattern into an int by XOR-ing its high and low halves, as
        // Double.hashCode does; for 1.0 (bits 0x3FF0000000000000) the low half is 0, so the
        // contribution is 0x3FF00000.
        final long $pricePerPeriod = Double.doubleToLongBits(this.getPricePerPeriod());
        result = result * PRIME + (int) ($pricePerPeriod >>> 32 ^ $pricePerPeriod);
        final Object $currency = this.getCurrency();
        result = result * PRIME + ($currency == null ? 0 : $currency.hashCode());
        return result;
    }

    public final String toString() {
        return "SubscriptionProductView(productId=" + this.getProductId() + ", freeTrialDay=" + this.getFreeTrialDay() + ", periodType=" + this.getPeriodType() + ", pricePerPeriod=" + this.getPricePerPeriod() + ", currency=" + this.getCurrency() + ")";
    }

    public final String getProductId() {
        return this.productId;
    }

    public final int getFreeTrialDay() {
        return this.freeTrialDay;
    }

    public final String getPeriodType() {
        return this.periodType;
    }

    public final double getPricePerPeriod() {
        return this.pricePerPeriod;
    }

    public final String getCurrency() {
        return this.currency;
    }
}
