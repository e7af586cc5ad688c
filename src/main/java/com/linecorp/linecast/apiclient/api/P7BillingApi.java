/*
 * Retrofit service for the user's coin balance and its charge and use history lists.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.BillingHistory;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Single;

public interface P7BillingApi {
    @GET("/billing/user/getCoinBalance")
    Single<ResultContainer<BillingBalance>> getCoinBalance();

    @GET("/billing/user/getCoinChargeHistoryList")
    Single<ResultContainer<PaginationContainer<BillingHistory>>> getCoinChargeHistoryList(@Query("next") String next);

    @GET("/billing/user/getCoinUseHistoryList")
    Single<ResultContainer<PaginationContainer<BillingHistory>>> getCoinUseHistoryList(@Query("next") String next);
}
