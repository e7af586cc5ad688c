package com.linecorp.linecast.billing;

import com.linecorp.linecast.logging.Logger;

import java.io.IOException;

import jp.quatenex.common.android.billing.OrderInfo;
import jp.quatenex.common.android.billing.ShopApiHandler;
import jp.quatenex.common.android.billing.ShopApiResult;

/**
 * Reads the order id and confirm URL that the caller has already placed in the order extras,
 * instead of asking the server for a reservation.
 */
public final class SubscriptionPurchaseHandler implements ShopApiHandler {
  @Override
  public ShopApiResult reservePurchase(OrderInfo orderInfo) {
    ShopApiResult result = new ShopApiResult();
    try {
      result.resultCode = 0;
      result.orderId = orderInfo.extras.get("live.subscription.order.id");
      result.confirmUrl = orderInfo.extras.get("live.subscription.confirm.url");
      Logger.debug(">>>> reservePurchase:: confirmUrl:" + result.confirmUrl);
      Logger.debug(">>>> reservePurchase:: vendorOrderId:" + result.orderId);
    } catch (Throwable t) {
      // Result code 91 marks an I/O failure and 99 marks any other failure, the same codes the
      // live billing handler uses.
      if (t instanceof IOException) {
        result.resultCode = 91;
      } else {
        result.resultCode = 99;
      }
      Logger.error(">>>> reservePurchase:: error message:" + t.getMessage());
    }

    return result;
  }
}
