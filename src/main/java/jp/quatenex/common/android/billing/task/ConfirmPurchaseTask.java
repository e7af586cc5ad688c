/*
 * Confirms one purchase on a background thread and hands the result to the plugin layer on the
 * main thread. The server call is repeated while it reports retry. Google-store requests without a
 * signature or signed data fail at once, without any network call.
 */
package jp.quatenex.common.android.billing.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.common.StringUtil;
import jp.quatenex.common.android.billing.plugin.PluginConfig;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.model2.ConfirmResult;
import jp.quatenex.common.android.billing.api.ConfirmPurchase;

public class ConfirmPurchaseTask extends AsyncTask
{
  /**
   * Sleep before each retry, in milliseconds. With the first call this allows at most four calls
   * and 4.5 s of waiting in total.
   */
  private static final long[] retryDelays = { 1000L, 1500L, 2000L };
  protected ConfirmInfo request;

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return runWithRetries();
  }

  @Override
  protected void onPostExecute(Object paramObject)
  {
    deliverResult((ConfirmResult)paramObject);
  }

  public ConfirmPurchaseTask(ConfirmInfo paramConfirmInfo)
  {
    this.request = paramConfirmInfo;
  }

  private ConfirmResult runWithRetries()
  {
    if ((this.request.pg == Store.GOOGLE) && ((StringUtil.isEmpty(this.request.signature)) || (StringUtil.isEmpty(this.request.signedData))))
    {
      ConfirmResult localConfirmResult = new ConfirmResult(this.request.serverOrderId);
      localConfirmResult.status = 99;
      localConfirmResult.message = "signature_signedData_Error";
      return localConfirmResult;
    }
    ConfirmResult localConfirmResult = new ConfirmPurchase().confirmPurchase(this.request);
    // The loop stops as soon as a result has retry false, or after three retries. A fresh
    // ConfirmPurchase is used for each call.
    for (int i = 0; (i < retryDelays.length) && (localConfirmResult.retry); i++)
    {
      try
      {
        Thread.sleep(retryDelays[i]);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
      localConfirmResult = new ConfirmPurchase().confirmPurchase(this.request);
    }
    return localConfirmResult;
  }

  protected void deliverResult(ConfirmResult paramConfirmResult)
  {
    // A null result still reaches onCompleteConfirm as an empty result carrying the order id.
    if (paramConfirmResult == null)
      paramConfirmResult = new ConfirmResult(this.request.serverOrderId);
    PluginConfig.getInstance().onCompleteConfirm(this.request, paramConfirmResult);
    super.onPostExecute(paramConfirmResult);
  }
}
