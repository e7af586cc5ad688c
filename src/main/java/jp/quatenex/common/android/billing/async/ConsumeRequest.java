package jp.quatenex.common.android.billing.async;

/**
 * One purchase to consume: its product id and purchase token.
 */
public final class ConsumeRequest {
    public final String productId;
    public final String token;

    public ConsumeRequest(String sku, String token) {
        this.productId = sku;
        this.token = token;
    }

    @Override
    public String toString() {
        return "ConsumeRequest sku:" + productId;
    }
}
