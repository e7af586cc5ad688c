/*
 * Converts purchase details to and from a JSON developer-payload string. The build methods write a
 * ver field of 2 or 3, and parsePayload reads ver to choose which keys to expect when it fills a
 * new DeveloperPayload.
 */
package jp.quatenex.common.android.billing.payload;

import jp.quatenex.common.android.billing.Config;
import jp.quatenex.common.android.billing.model.DeveloperPayload;
import jp.quatenex.common.android.billing.common.BillingLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PayloadCodec is an utility class. all methods are Thread-safe (stateless)
 *
 */
public final class PayloadCodec {
	
	private static BillingLogger logger = new BillingLogger("billing_plugin_google");
	
	/**
	 * The version 2 layout carries userId, and its key names must match the ones parsePayload
	 * reads in its non-3 branch.
	 */
	public static String buildV2Payload(String userId, String orderId, String confirmUrl, String iabVersion,
			boolean consumable, String productType) {

		JSONObject json = new JSONObject();
		try {
			json.put("ver", 2);
			json.put("userId", userId);
			json.put("orderId", orderId);
			json.put("url", confirmUrl);
			json.put("iabVer", iabVersion);
			json.put("consume", consumable);
			json.put("productType", productType);
		} catch (JSONException e) {
			// not happen.
			logger.error();
		}
		return json.toString();
	}

	/**
	 * The version 3 layout drops userId and adds price and currency under the short keys prc and
	 * cur.
	 */
	public static String buildV3Payload(String orderId, String confirmUrl, String iabVersion,
			boolean consumable, String productType, String price, String currency) {

		JSONObject json = new JSONObject();
		try {
			json.put("ver", 3);
			json.put("orderId", orderId);
			json.put("url", confirmUrl);
			json.put("iabVer", iabVersion);
			json.put("consume", consumable);
			json.put("productType", productType);
			json.put("prc", price);
			json.put("cur", currency);
		} catch (JSONException e) {
			// not happen.
			logger.error();
		}
		return json.toString();
	}

	public static DeveloperPayload parsePayload(String payload) {

		DeveloperPayload p = new DeveloperPayload();
		try {
			JSONObject json = new JSONObject(payload);
			int ver = json.getInt("ver");
			// Any ver other than 3, including 1 or 4, is read with the version 2 key set.
			if (3 == ver) {
				p.orderId = json.getString("orderId");
				p.confirmUrl = json.getString("url");
				// A missing iabVer becomes "2" rather than the DeveloperPayload default of "3",
				// and a missing consume takes the value of Config.verbose.
				p.iabVersion = json.optString("iabVer", "2");
				p.consumable = json.optBoolean("consume", Config.verbose);
				p.productType = json.getString("productType");
				p.price = json.getString("prc");
				p.currency = json.getString("cur");
			} else { // ver 2 or others
				p.userId = json.getString("userId");
				p.orderId = json.getString("orderId");
				p.confirmUrl = json.getString("url");
				p.iabVersion = json.optString("iabVer", "2");
				p.consumable = json.optBoolean("consume", Config.verbose);
				p.productType = json.getString("productType");			
			}
		} catch (JSONException e) {
			"payload : ".concat(String.valueOf(payload));
			BillingLogger.defaultLogger.debug();
			logger.error();
		}
		// After a JSONException the partly filled object is still returned. For
		// {"ver":3,"orderId":"a"}, orderId becomes "a", the missing url stops parsing, and the
		// rest keep their defaults; a missing ver leaves every field at its default.
		return p;
	}
}
