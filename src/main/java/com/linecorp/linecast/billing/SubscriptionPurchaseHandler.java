package com.linecorp.linecast.billing;

import com.linecorp.linecast.logging.Logger;

import java.io.IOException;

import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.ReservationHandler;
import jp.quatenex.common.android.billing2.ReservationResult;

/**
 * Reads the order id and confirm URL that the caller has already placed in the order's API parameters,
 * instead of asking the server for a reservation.
 */
public final class SubscriptionPurchaseHandler implements ReservationHandler {
  @Override
  public ReservationResult reserve(OrderInfo orderInfo) {
    ReservationResult result = new ReservationResult();
    try {
      result.status = 0;
      result.orderId = orderInfo.apiParam.get("live.subscription.order.id");
      result.confirmUrl = orderInfo.apiParam.get("live.subscription.confirm.url");
      Logger.debug(">>>> reservePurchase:: confirmUrl:" + result.confirmUrl);
      Logger.debug(">>>> reservePurchase:: vendorOrderId:" + result.orderId);
    } catch (Throwable t) {
      // Result code 91 marks an I/O failure and 99 marks any other failure, the same codes the
      // live billing handler uses.
      if (t instanceof IOException) {
        result.status = 91;
      } else {
        result.status = 99;
      }
      Logger.error(">>>> reservePurchase:: error message:" + t.getMessage());
    }

    return result;
  }
}
