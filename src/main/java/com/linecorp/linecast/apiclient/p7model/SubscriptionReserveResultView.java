/*
 * Immutable result value holding an order id, a confirm URL and a product id, three strings set
 * once by the constructor; it is not Serializable. equals and hashCode compare all three strings
 * null-safely, so two results match only if every field is equal, case included.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class SubscriptionReserveResultView {
    private final String orderId;

    /**
     * Held as a plain String; nothing here checks that it is non-null or a well-formed URL.
     */
    private final String confirmUrl;

    private final String productId;

    public SubscriptionReserveResultView(String orderId, String confirmUrl, String productId) {
        this.orderId = orderId;
        this.confirmUrl = confirmUrl;
        this.productId = productId;
    }

    /**
     * Stops at the first differing field in the order orderId, confirmUrl, productId; two nulls in
     * the same field count as equal.
     */
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SubscriptionReserveResultView)) return false;
        final SubscriptionReserveResultView other = (SubscriptionReserveResultView) o;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$confirmUrl = this.getConfirmUrl();
        final Object other$confirmUrl = other.getConfirmUrl();
        if (this$confirmUrl == null ? other$confirmUrl != null : !this$confirmUrl.equals(other$confirmUrl))
            return false;
        final Object this$productId = this.getProductId();
        final Object other$productId = other.getProductId();
        if (this$productId == null ? other$productId != null : !this$productId.equals(other$productId)) return false;
        return true;
    }

    /**
     * Null fields add 0, so with orderId and confirmUrl null and productId "p" (hash 112), the
     * result is 3481*59+112 = 205491.
     */
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 0 : $orderId.hashCode());
        final Object $confirmUrl = this.getConfirmUrl();
        result = result * PRIME + ($confirmUrl == null ? 0 : $confirmUrl.hashCode());
        final Object $productId = this.getProductId();
        result = result * PRIME + ($productId == null ? 0 : $productId.hashCode());
        return result;
    }

    public final String toString() {
        return "SubscriptionReserveResultView(orderId=" + this.getOrderId() + ", confirmUrl=" + this.getConfirmUrl() + ", productId=" + this.getProductId() + ")";
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getConfirmUrl() {
        return this.confirmUrl;
    }

    public final String getProductId() {
        return this.productId;
    }
}
