/*
 * Serializable value that holds a price and a period as longs, compared and hashed by both.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class PriceInfo implements Serializable {

    /**
     * With a fixed serialVersionUID, serialized forms stay readable only while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 5639360906701576699L;

    private final long price;
    private final long period;

    public PriceInfo(final long price, final long period) {
        this.price = price;
        this.period = period;
    }

    public final long getPrice() {
        return price;
    }

    public final long getPeriod() {
        return period;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PriceInfo)) {
            return false;
        }
        final PriceInfo other = (PriceInfo) o;
        if (this.getPrice() != other.getPrice()) {
            return false;
        }
        if (this.getPeriod() != other.getPeriod()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $price = this.getPrice();
        // Folds the 64-bit price into an int by XOR-ing its high and low halves, as Long.hashCode
        // does. For example, price 1 with period 0 gives (1*59+1)*59+0 = 3540.
        result = result * PRIME + (int) ($price >>> 32 ^ $price);
        final long $period = this.getPeriod();
        result = result * PRIME + (int) ($period >>> 32 ^ $period);
        return result;
    }

    @Override
    public final String toString() {
        return "PriceInfo(price=" + this.getPrice() + ", period=" + this.getPeriod() + ")";
    }
}
