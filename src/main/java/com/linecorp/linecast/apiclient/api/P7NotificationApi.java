/*
 * Retrofit service for notifications; all three calls are bodiless GETs. getList and getNewCount
 * return their own response types, while getRedDot wraps a RedDotView in a ResultContainer.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.P7NotificationListResponse;
import com.linecorp.linecast.apiclient.p7model.P7NotificationNewCountResponse;
import com.linecorp.linecast.apiclient.p7model.RedDotView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;

import rx.Single;

public interface P7NotificationApi {
    @GET("/notification/getList")
    Single<P7NotificationListResponse> getList();

    @GET("/notification/getNewCount")
    Single<P7NotificationNewCountResponse> getNewCount();

    @GET("/notification/getRedDot")
    Single<ResultContainer<RedDotView>> getRedDot();
}
