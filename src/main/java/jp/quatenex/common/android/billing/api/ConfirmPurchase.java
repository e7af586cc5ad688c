/*
 * Confirms a purchase with the server through a form POST and turns the reply into a
 * ConfirmResult. The form fields come from the ConfirmInfo and are sent through the inherited
 * execute. Either the parsed JSON reply or the transport status is then copied onto the result,
 * which always carries the request's order id.
 */
package jp.quatenex.common.android.billing.api;

import java.util.LinkedHashMap;

import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.common.FormRequest;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.model2.ConfirmResult;
import jp.quatenex.common.android.billing.api.http.ApiResponse;
import jp.quatenex.common.android.billing.api.http.HttpConnector;
import jp.quatenex.common.android.billing.network.http.ParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmPurchase extends HttpConnector
{
  public static BillingLogger logger2 = new BillingLogger("billing");

  public final ConfirmResult confirmPurchase(ConfirmInfo paramConfirmInfo)
  {
    new StringBuilder("confirmPurchase url : ").append(paramConfirmInfo.url);
    BillingLogger.defaultLogger.debug();
    // The result is created with the request's serverOrderId, so every return path reports which
    // order it belongs to.
    ConfirmResult localConfirmResult = new ConfirmResult(paramConfirmInfo.serverOrderId);
    LinkedHashMap<String, String> localMap = (LinkedHashMap<String, String>) ParamBuilder.makeConfirmListParam(paramConfirmInfo);
    try
    {
      ApiResponse localApiResponse = execute(new FormRequest(paramConfirmInfo.url, localMap));
      // Only a transport success that has a body is parsed. For example,
      // {"status":0,"retriable":true} gives status 0, message "" and retry true, and that retry
      // flag makes ConfirmPurchaseTask call again.
      if ((localApiResponse.status == 0) && (localApiResponse.body != null))
      {
        new StringBuilder("confirmPurchase response:").append(localApiResponse.body);
        BillingLogger.defaultLogger.debug();
        JSONObject localJSONObject = new JSONObject(localApiResponse.body);
        // status is required: getInt throws JSONException when the key is missing or not a number,
        // and the catch below handles that. The other keys fall back to empty strings or false.
        localConfirmResult.status = localJSONObject.getInt("status");
        localConfirmResult.message = localJSONObject.optString("msg", "");
        localConfirmResult.errorCode = localJSONObject.optString("errorCode", "");
        localConfirmResult.returnParam = localJSONObject.optString("returnParam", "");
        localConfirmResult.level = localJSONObject.optString("level", "");
        localConfirmResult.retry = localJSONObject.optBoolean("retriable", false);
        return localConfirmResult;
      }
      if (localApiResponse.body == null)
      {
        localConfirmResult.status = 92;
        return localConfirmResult;
      }
      // Transport failures pass their own status and message through, for example 92 with an empty
      // message after an HTTP code of 400 or more.
      localConfirmResult.status = localApiResponse.status;
      localConfirmResult.message = localApiResponse.message;
      return localConfirmResult;
    }
    catch (JSONException localJSONException)
    {
      BillingLogger.defaultLogger.error();
      localConfirmResult.status = 99;
      localConfirmResult.message = "ClientProtocolException";
      return localConfirmResult;
    }
  }
}
