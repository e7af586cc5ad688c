/*
 * Posts a JSON list of purchase failure records to a URL and reports whether the server accepted
 * it. The record list and the second argument are turned into one JSON object by ParamBuilder and
 * sent as a text body through the inherited execute.
 */
package jp.quatenex.common.android.billing.api;

import java.util.List;

import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.common.HttpTextRequest;
import jp.quatenex.common.android.billing.report.PurchaseFailInfo;
import jp.quatenex.common.android.billing.api.http.ApiResponse;
import jp.quatenex.common.android.billing.api.http.HttpConnector;
import jp.quatenex.common.android.billing.network.http.ParamBuilder;

import org.json.JSONObject;

public final class SendFailLog extends HttpConnector
{
  public static BillingLogger logger3 = new BillingLogger("billing");

  public final boolean sendFailLog(String paramString1, String paramString2, List<PurchaseFailInfo> paramList)
  {
    "sendFailLog url : ".concat(String.valueOf(paramString1));
    BillingLogger.defaultLogger.debug();
    JSONObject localJSONObject = ParamBuilder.makeErrorLogJSonParam(paramString2, paramList);
    ApiResponse localApiResponse = execute(new HttpTextRequest(paramString1, localJSONObject.toString()));
    // The method returns true only when the transport status is 0 and the reply's own "status" is
    // 0. A failed call, a non-JSON body or a missing status key returns false.
    boolean bool = false;
    try
    {
      if (localApiResponse.status == 0)
      {
        String str = localApiResponse.body;
        "sendFailLog response:".concat(String.valueOf(str));
        BillingLogger.defaultLogger.debug();
        JSONObject localJSONObject2 = new JSONObject(str);
        if (localJSONObject2.getInt("status") == 0)
          bool = true;
      }
      else
      {
        BillingLogger.defaultLogger.debug();
      }
    }
    catch (Exception localException)
    {
      BillingLogger.defaultLogger.error();
    }
    return bool;
  }
}
