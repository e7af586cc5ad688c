/*
 * Immutable request value holding a product id and a type string, set once by the constructor and
 * not Serializable. equals and hashCode compare both strings null-safely, so a request with both
 * fields null equals any other such request.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class SubscriptionReserveRequest {
    private final String productId;

    private final String type;

    public SubscriptionReserveRequest(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    /**
     * productId is checked first, then type; both must match exactly, case included.
     */
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SubscriptionReserveRequest)) return false;
        final SubscriptionReserveRequest other = (SubscriptionReserveRequest) o;
        final Object this$productId = this.getProductId();
        final Object other$productId = other.getProductId();
        if (this$productId == null ? other$productId != null : !this$productId.equals(other$productId)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        return true;
    }

    /**
     * An all-null request hashes to 1*59*59 = 3481, each null field adding 0.
     */
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $productId = this.getProductId();
        result = result * PRIME + ($productId == null ? 0 : $productId.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 0 : $type.hashCode());
        return result;
    }

    public final String toString() {
        return "SubscriptionReserveRequest(productId=" + this.getProductId() + ", type=" + this.getType() + ")";
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getType() {
        return this.type;
    }
}
