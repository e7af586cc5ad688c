/*
 * Builds request payloads for the billing server: a flat, ordered parameter map for purchase
 * confirmation, and a JSON object wrapping a batch of failed-purchase logs for error reporting.
 * Both payloads mark the store as GOOGLE.
 */
package jp.quatenex.common.android.billing.network.http;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.common.StringUtil;
import jp.quatenex.common.android.billing.config.BillingConfig;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.report.PurchaseFailInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParamBuilder {
    public static BillingLogger logger = new BillingLogger("billing");

    public static Map<String, String> makeConfirmListParam(ConfirmInfo confirmInfo) {
        // LinkedHashMap keeps the insertion order below, so the parameters are emitted in the same
        // order every time.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("userHash", confirmInfo.userId);
        parameters.put("appStoreCode", "GOOGLE");

        parameters.put("receipt", confirmInfo.signedData);
        parameters.put("signature", confirmInfo.signature);
        // A null pg throws NullPointerException here.
        parameters.put("pgCode", confirmInfo.pg.toString());
        parameters.put("iabVersion", confirmInfo.iabVersion);

        // ignoreReceipt=true is added only in verbose mode; serverUrl goes out under the key
        // seller, and only when it is set.
        if (BillingConfig.verbose) {
            parameters.put("ignoreReceipt", "true");
        }
        if (StringUtil.isNotEmpty(BillingConfig.serverUrl)) {
            parameters.put("seller", BillingConfig.serverUrl);
        }
        if (confirmInfo.extras.containsKey("confirmType")) {
            // The cast fails with ClassCastException if the confirmType extra is not a String.
            parameters.put("confirmType", (String) confirmInfo.extras.get("confirmType"));
        }
        "makeConfirmListParam param : ".concat(String.valueOf(parameters));
        BillingLogger.checkInitialized();
        return parameters;
    }

    public static JSONObject makeErrorLogJSonParam(String clientKey, List<PurchaseFailInfo> purchaseLogs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bundleId", clientKey);
            jsonObject.put("appStoreCode", "GOOGLE");
            jsonObject.put("purchaseLogs", makePurchaseLogs(purchaseLogs));
        } catch (JSONException e) {
            logger.logError();
        }
        new StringBuilder("makeErrorLogJSonParam : ").append(jsonObject.toString());
        BillingLogger.checkInitialized();
        return jsonObject;
    }

    private static JSONArray makePurchaseLogs(List<PurchaseFailInfo> purchaseLogs) {
        JSONArray array = new JSONArray();
        // One try wraps the whole loop, so a failure on any entry stops it and the entries added
        // so far are returned; a null list likewise yields an empty array.
        try {
            for (PurchaseFailInfo log : purchaseLogs) {
                JSONObject jsonLog = new JSONObject();
                jsonLog.put("userHash", log.userHash);
                jsonLog.put("orderId", log.orderId);
                jsonLog.put("receipt", log.receipt);
                jsonLog.put("productId", log.productId);
                jsonLog.put("issueTime", log.issueTime);
                jsonLog.put("statusCode", log.statusCode);
                jsonLog.put("statusMsg", log.statusMsg);
                jsonLog.put("confirmUrl", log.confirmUrl);
                jsonLog.put("pgCode", log.pgCode);
                jsonLog.put("iabVersion", log.iabVersion);

                // extras are nested as a JSON object only when present and non-empty.
                if (log.extras != null && log.extras.size() > 0) {
                    JSONObject jsonExtras = new JSONObject(log.extras);
                    jsonLog.put("extras", jsonExtras);
                }
                array.put(jsonLog);
            }
        } catch (Exception e) {
            logger.logError();
        }
        return array;
    }
}
