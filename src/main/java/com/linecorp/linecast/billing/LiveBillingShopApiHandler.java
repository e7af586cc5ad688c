/*
 * Reserves an in-app purchase with the server for the billing library and reports the outcome as a
 * ReservationResult. reserve forwards to ReserveWorker, which sends the product id and store
 * country through P7IAPApi, blocks for the reply, and copies the order id and confirm URL into the
 * result with status 0. The reserve id of the last successful reservation is kept in a static
 * field; failures leave it unchanged and set status 91 or 99, adding error code 403 when the
 * server answered with a forbidden response.
 */
package com.linecorp.linecast.billing;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7IAPApi;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.BilligReservePurchaseResultView;
import com.linecorp.linecast.apiclient.p7model.ReserveRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;

import java.io.IOException;

import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.ReservationHandler;
import jp.quatenex.common.android.billing2.ReservationResult;

import rx.Single;

public final class LiveBillingShopApiHandler implements ReservationHandler {

  /**
   * Shared across handler instances and overwritten by each successful reserve.
   */
  public static Long reserveId;

  @Override
  public ReservationResult reserve(OrderInfo orderInfo) {
    return ReserveWorker.reserve(orderInfo);
  }

  static final class ReserveWorker {
    private ReserveWorker() {
    }

    public static ReservationResult reserve(OrderInfo orderInfo) {
      ReservationResult result = new ReservationResult();

      try {
        // store_country may be absent from apiParam, in which case null is passed into the
        // request.
        String storeCountry = orderInfo.apiParam.get("store_country");
        ReserveRequest parameter = new ReserveRequest(orderInfo.productId, storeCountry);
        P7IAPApi p7IAPApi = LineCastApp.getService(P7IAPApi.class);
        // toBlocking().value() below blocks the calling thread until the Single succeeds or fails;
        // a failure is thrown from there into the catch block.
        Single apiCaller = p7IAPApi.reserve(parameter);
        // waits for the reserve call to complete
        BilligReservePurchaseResultView reserveResult =
            (BilligReservePurchaseResultView) ((ResultContainer) apiCaller.toBlocking().value()).getResult();

        result.status = 0;
        result.orderId = reserveResult.getOrderId();
        result.confirmUrl = reserveResult.getConfirmUrl();
        Long reserveId = reserveResult.getReserveId();
        Logger.debugWithTag("LiveBillingShopApiHandler", "reserveResult.productId : " + orderInfo.productId);
        Logger.debugWithTag("LiveBillingShopApiHandler", "reserveResult.vendorOrderId : " + reserveResult.getOrderId());
        Logger.debugWithTag("LiveBillingShopApiHandler", "reserveResult.confirmUrl : " + reserveResult.getConfirmUrl());
        Logger.debugWithTag("LiveBillingShopApiHandler", "reserveResult.reserveId : " + reserveId);
        LiveBillingShopApiHandler.reserveId = reserveId;

      } catch (Throwable t) {
        // the API exception arrives wrapped, so its cause is checked.
        Throwable cause = t.getCause();
        if (cause instanceof HeaderResponse) {
          result.errorCode = "403";
          result.message = cause.getMessage();
        }

        // The status check runs separately from the cause check, so a 403 response also gets
        // 91 or 99 alongside its error code.
        if (t instanceof IOException) {
          result.status = 91;
        } else {
          result.status = 99;
        }
      }

      return result;
    }
  }
}
