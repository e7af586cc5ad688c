/*
 * Reads one product listing from store JSON and keeps the raw text. Invalid JSON throws
 * JSONException, while an absent key yields "" or 0.
 */
package jp.quatenex.common.android.billing.async;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product: id, type, price text, price in micros and currency.
 */
public final class SkuDetails {
    public final String itemType;
    public final String sku;
    public final String type;
    public final String price;
    public final long priceLongMicros;
    public final String currency;
    public final String title;
    public final String description;
    public final String json;

    /**
     * itemType is given by the caller, unlike type, which is read from the JSON.
     */
    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        // Price in millionths of the currency unit, so 1990000 with currency "USD" is 1.99; 0 when
        // the key is missing.
        priceLongMicros = o.optLong("price_amount_micros");
        currency = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
