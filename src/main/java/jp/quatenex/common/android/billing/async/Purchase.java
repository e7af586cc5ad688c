/*
 * Parses the store's signed purchase JSON into public fields while keeping the raw JSON and its
 * signature unchanged. The constructor throws JSONException when the text is not a JSON object,
 * and a missing key leaves its field as "" or 0 rather than failing.
 */
package jp.quatenex.common.android.billing.async;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase data (JSON) and its signature, with the
 * fields read from the data.
 */
public final class Purchase {
    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String signedData;
    public String signature;

    /**
     * itemType comes from the caller, not from the JSON.
     */
    public Purchase(String itemType, String signedData, String signature) throws JSONException {
        this.itemType = itemType;
        this.signedData = signedData;
        this.signature = signature;
        JSONObject o = new JSONObject(signedData);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers the "token" key and falls back to "purchaseToken"; with neither present the
        // token is "".
        purchaseToken = o.optString("token", o.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + signedData;
    }
}
