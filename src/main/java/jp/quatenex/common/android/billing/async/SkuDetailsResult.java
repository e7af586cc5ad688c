package jp.quatenex.common.android.billing.async;

import java.util.ArrayList;

/**
 * Answer to a product listing query: the listings found, or the reason the query failed.
 */
public final class SkuDetailsResult {
    public int responseCode;
    public String message = "";
    public ArrayList<SkuDetails> skuDetails = new ArrayList<SkuDetails>();

    public SkuDetailsResult() {
        responseCode = 0;
    }

    /**
     * A failed query with its reason.
     */
    public SkuDetailsResult(String errorMessage) {
        responseCode = -1;
        message = errorMessage;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
