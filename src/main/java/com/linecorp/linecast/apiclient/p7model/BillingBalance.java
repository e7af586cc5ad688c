/*
 * Mutable, serializable coin balance of three ints (free, paid and total), with Lombok supplying
 * the getters and setters. total is stored separately, and nothing here keeps it equal to free
 * plus paid.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class BillingBalance implements Serializable {
    private static final long serialVersionUID = 5639360906701576699L;

    @Setter @Getter private int free;
    @Setter @Getter private int paid;
    @Setter @Getter private int total;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BillingBalance)) return false;
        final BillingBalance other = (BillingBalance) o;
        // Because the class is not final, canEqual lets a subclass that overrides it refuse
        // equality with a plain BillingBalance while keeping equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.getFree() != other.getFree()) return false;
        if (this.getPaid() != other.getPaid()) return false;
        if (this.getTotal() != other.getTotal()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BillingBalance;
    }

    /**
     * The fields have setters, so changing one after the object is placed in a HashSet or used as
     * a map key changes its hash and makes it unfindable there.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getFree();
        result = result * PRIME + this.getPaid();
        result = result * PRIME + this.getTotal();
        return result;
    }

    @Override
    public String toString() {
        return "BillingBalance(free=" + this.getFree() + ", paid=" + this.getPaid() + ", total=" + this.getTotal() + ")";
    }
}
