/*
 * Retrofit builds this interface into VIP purchase and subscription-reservation calls, each
 * returning an RxJava 1 Single of a ResultContainer. purchase and getUserInfo both yield
 * VIPUserInfoView. The two subscription calls send the same SubscriptionReserveRequest body and
 * read the same result type, differing only in path.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveResultView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.VipPurchaseRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Single;

public interface P7VipApi {

    @POST("/VIPSystem/purchase")
    Single<ResultContainer<VIPUserInfoView>> purchase(@Body VipPurchaseRequest body);

    @GET("/VIPSystem/getUserInfo")
    Single<ResultContainer<VIPUserInfoView>> getUserInfo();

    @POST("/subscription/restore/reserve")
    Single<ResultContainer<SubscriptionReserveResultView>> restoreReserve(@Body SubscriptionReserveRequest subscriptionReserveRequest);

    @POST("/subscription/subscribe/reserve")
    Single<ResultContainer<SubscriptionReserveResultView>> reserve(@Body SubscriptionReserveRequest subscriptionReserveRequest);

}
