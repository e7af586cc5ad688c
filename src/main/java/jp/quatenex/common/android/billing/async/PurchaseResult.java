/*
 * Holds a response code and a list of purchases that starts empty, so it is never null. A code of
 * zero counts as success, and toString prints the code, then each purchase on its own
 * CRLF-separated line.
 */
package jp.quatenex.common.android.billing.async;

import java.util.ArrayList;

public final class PurchaseResult {
    public int responseCode;
    public ArrayList<Purchase> purchases;

    public PurchaseResult() {
        purchases = new ArrayList<Purchase>();
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GetPurchaseResult responseCode " + responseCode);
        for (Purchase purchase : purchases) {
            sb.append("\r\n");
            sb.append(purchase.toString());
        }
        return sb.toString();
    }
}
