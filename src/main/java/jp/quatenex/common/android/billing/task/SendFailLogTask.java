/*
 * Uploads stored purchase failure records in the background and ignores the outcome.
 * doInBackground sends only when the list is non-empty and uses the app's package name as the
 * second argument. It always returns null, so onPostExecute has nothing to act on.
 */
package jp.quatenex.common.android.billing.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.report.PurchaseFailInfo;
import jp.quatenex.common.android.billing.api.SendFailLog;

public final class SendFailLogTask extends AsyncTask
{
  public static BillingLogger logger = new BillingLogger("billing");
  Context context;
  String url;
  List<PurchaseFailInfo> logs;

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    super.onPostExecute((Void)paramObject);
  }

  public SendFailLogTask(Context paramContext, String paramString, List<PurchaseFailInfo> paramList)
  {
    this.context = paramContext;
    this.url = paramString;
    this.logs = paramList;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    SendFailLog localSendFailLog = new SendFailLog();
    // A null or empty list skips the network call. The boolean from sendFailLog is discarded, so
    // failed uploads are not retried here.
    if ((this.logs != null) && (this.logs.size() > 0))
    {
      localSendFailLog.sendFailLog(this.url, this.context.getPackageName(), this.logs);
    }
    return null;
  }
}
