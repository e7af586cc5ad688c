/*
 * Reserves an order on a background thread and then either continues the purchase through the
 * store plugin or reports a failure. When BillingConfig.autoRetry is set, doInBackground fakes a
 * successful reservation with a generated order id and an empty confirm URL, and the gateway is
 * not called. Otherwise the request's ReservationHandler produces the result.
 */
package jp.quatenex.common.android.billing.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing2.ReservationHandler;
import jp.quatenex.common.android.billing2.ReservationResult;
import jp.quatenex.common.android.billing2.StatusMessage;
import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.plugin.PluginConfig;
import jp.quatenex.common.android.billing.model2.Reservation;
import jp.quatenex.common.android.billing.config.BillingConfig;
import jp.quatenex.common.android.billing.util.TestOrderIds;

public final class ReserveTask extends AsyncTask
{
  public static BillingLogger logger = new BillingLogger("billing");
  Reservation request;

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    // A null result is replaced with a default ReservationResult, so the branch below always has a
    // status to test.
    ReservationResult localServerResult = (ReservationResult)paramObject;
    if (localServerResult == null)
      localServerResult = new ReservationResult();
    PluginConfig localPluginConfig = PluginConfig.getInstance();
    Reservation localReservation = this.request;
    BillingLogger localLogger = PluginConfig.logger;
    "onCompleteReserve ".concat(String.valueOf(localServerResult));
    BillingLogger.defaultLogger.debug();
    // On status 0 the reservation is updated in place with the server order id and confirm URL,
    // then passed to the plugin chosen by purchaseInfo.pg.
    if (localServerResult.status == 0)
    {
      localReservation.serverOrderId = localServerResult.orderId;
      localReservation.extraInfo = localServerResult.confirmUrl;
      PluginConfig.getPlugin(localReservation.purchaseInfo.pg).handleReservation(localReservation);
    }
    else
    {
      // Any non-zero status is sent on as a StatusMessage with kind 2 and the server's status,
      // message and error code.
      localPluginConfig.sendFailure(new StatusMessage(2, localServerResult.status, localServerResult.message, localServerResult.errorCode));
    }
    super.onPostExecute(localServerResult);
  }

  public ReserveTask(Reservation paramReservation)
  {
    this.request = paramReservation;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    ReservationResult localReserveResult;
    if (BillingConfig.autoRetry)
    {
      localReserveResult = new ReservationResult();
      localReserveResult.status = 0;
      localReserveResult.orderId = TestOrderIds.generate();
      localReserveResult.confirmUrl = "";
    }
    else
    {
      ReservationHandler localGateway = this.request.pg;
      // Without a gateway, a default ReservationResult is returned; its status decides the error path
      // in onPostExecute.
      if (localGateway != null)
        localReserveResult = localGateway.reserve(this.request.purchaseInfo);
      else
        localReserveResult = new ReservationResult();
    }
    return localReserveResult;
  }
}
