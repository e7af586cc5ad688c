/*
 * Retrofit service for store purchases. getPurchaseMain reads the store item view, and the other
 * calls POST to reserve or cancel a purchase, or to reserve a subscription or its restore.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.BilligReservePurchaseResultView;
import com.linecorp.linecast.apiclient.p7model.BillingStoreItemView;
import com.linecorp.linecast.apiclient.p7model.ReserveRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StoreItemPurchaseCancelRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveResultView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Single;

public interface P7IAPApi {
    @GET("/storeItem/getPurchaseMain")
    Single<ResultContainer<BillingStoreItemView>> getPurchaseMain();

    @POST("/storeItem/purchase/reserve")
    Single<ResultContainer<BilligReservePurchaseResultView>> reserve(@Body ReserveRequest body);

    /**
     * cancel sends a StoreItemPurchaseCancelRequest and returns a raw ResultContainer with no
     * typed payload.
     */
    @POST("/storeItem/purchase/cancel")
    Single<ResultContainer> cancel(@Body StoreItemPurchaseCancelRequest body);

    @POST("/storeItem/purchase/subscribe/reserve")
    Single<ResultContainer<SubscriptionReserveResultView>> subscriptionReserve(@Body SubscriptionReserveRequest body);

    /**
     * Unlike subscriptionReserve, the restore reservation is a POST with no body, yet both return
     * a SubscriptionReserveResultView.
     */
    @POST("/storeItem/purchase/restore/reserve")
    Single<ResultContainer<SubscriptionReserveResultView>> subscriptionRestoreReserve();
}
