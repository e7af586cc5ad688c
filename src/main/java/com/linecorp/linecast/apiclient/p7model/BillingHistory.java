/*
 * Immutable, serializable record of one billing entry: an amount, an item id, a long payDt, a
 * title and a string trType. The fields are public final, so reading them directly gives the same
 * result as the getters. The nested Type enum pairs PAY and CANCEL with indexes 1 and 2. trType is
 * a plain String, and no code here ties it to Type.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class BillingHistory implements Serializable {
    private static final long serialVersionUID = 7375729636764230646L;
    public static enum Type {
        PAY(1),
        CANCEL(2);

        public int index;

        Type(final int index) {
            this.index = index;
        }
    }

    /**
     * Public final fields can be read without getters but are assigned only in the constructor.
     */
    public final int amount;
    public final String itemId;
    public final long payDt;
    public final String title;
    public final String trType;

    public BillingHistory(final int amount, final String itemId, final long payDt, final String title, final String trType) {
        this.amount = amount;
        this.itemId = itemId;
        this.payDt = payDt;
        this.title = title;
        this.trType = trType;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BillingHistory)) return false;
        final BillingHistory other = (BillingHistory) o;
        // amount and payDt are primitives compared with !=; the three strings use null-tolerant
        // equals in field order.
        if (this.getAmount() != other.getAmount()) return false;
        final Object this$itemId = this.getItemId();
        final Object other$itemId = other.getItemId();
        if (this$itemId == null ? other$itemId != null : !this$itemId.equals(other$itemId)) return false;
        if (this.getPayDt() != other.getPayDt()) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$trType = this.getTrType();
        final Object other$trType = other.getTrType();
        if (this$trType == null ? other$trType != null : !this$trType.equals(other$trType)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getAmount();
        final Object $itemId = this.getItemId();
        result = result * PRIME + ($itemId == null ? 0 : $itemId.hashCode());
        final long $payDt = this.getPayDt();
        // The long is folded into an int by XOR of its upper and lower 32 bits, matching
        // Long.hashCode. For example, payDt = 4294967297 (2^32 + 1) gives 1 ^ 4294967297 =
        // 4294967296, whose low 32 bits are 0, so it contributes 0.
        result = result * PRIME + (int) ($payDt >>> 32 ^ $payDt);
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 0 : $title.hashCode());
        final Object $trType = this.getTrType();
        result = result * PRIME + ($trType == null ? 0 : $trType.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "BillingHistory(amount=" + this.getAmount() + ", itemId=" + this.getItemId() + ", payDt=" + this.getPayDt() + ", title=" + this.getTitle() + ", trType=" + this.getTrType() + ")";
    }

    public final int getAmount() {
        return this.amount;
    }

    public final String getItemId() {
        return this.itemId;
    }

    public final long getPayDt() {
        return this.payDt;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTrType() {
        return this.trType;
    }
}
