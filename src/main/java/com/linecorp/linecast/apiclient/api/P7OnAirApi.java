/*
 * Declares Retrofit endpoints under /onair. Each method returns an rx Single that makes one HTTP
 * request once subscribed, then emits the decoded ResultContainer or signals an error. Reads pick
 * their target through a streamId query parameter, while end, register and sendMessage send
 * request objects as the JSON body. The interface holds no state between calls.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirSendMessageRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PipOnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiclient.p7model.UserTinyView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries.
 */
public interface P7OnAirApi {
    /**
     * Uses the raw ResultContainer type, so no typed payload is decoded and callers can inspect
     * only the container itself; Retrofit URL-encodes the title into the query string.
     */
    @GET("/onair/checkNgWords")
    Single<ResultContainer> checkNgWords(@Query("title") String title);

    @POST("/onair/end")
    Single<ResultContainer<OnAirEndedInfo>> end(@Body StreamIdRequest request);

    @GET("/onair/findChatRoom")
    Single<ResultContainer<UrlView>> findChatRoom(@Query("streamId") String streamId);

    @GET("/onair/getCurrentInfo")
    Single<ResultContainer<OnAirInfoView>> getCurrentInfo(@Query("streamId") String streamId);

    @GET("/onair/getFollowingViewers")
    Single<ResultContainer<PaginationContainer<UserTinyView>>> getFollowingViewers(@Query("streamId") String streamId);

    @GET("/onair/getPIPCurrentInfo")
    Single<ResultContainer<PipOnAirInfoView>> getPIPCurrentInfo(@Query("streamId") String streamId);

    /**
     * retry is a primitive int, so it is always included in the query, even when it is 0.
     */
    @GET("/onair/getPlayInfo")
    Single<ResultContainer<StreamerPlayInfoView>> getPlayInfo(@Query("streamId") String streamId, @Query("retry") int retry);

    @GET("/onair/getResult")
    Single<ResultContainer<OnAirResultView>> getResult(@Query("streamId") String streamId);

    @GET("/onair/getStatus")
    Single<ResultContainer<OnAirStatusView>> getStatus(@Query("streamId") String streamId);

    /**
     * Retrofit skips a query parameter whose value is null, so passing null for next leaves it out
     * of the request entirely.
     */
    @GET("/onair/getViewers")
    Single<ResultContainer<PaginationContainer<RankingStreamerView>>>
    getViewers(@Query("streamId") String streamId, @Query("next") String next);

    @POST("/onair/register")
    Single<ResultContainer<StreamOnAirView>> register(@Body OnAirRegisterRequest request);

    /**
     * Like checkNgWords, this returns the raw container type, so the response carries no typed
     * payload back to the caller.
     */
    @POST("/onair/sendMessage")
    Single<ResultContainer> sendMessage(@Body OnAirSendMessageRequest request);

    @GET("/onair/verify")
    Single<ResultContainer<OnAirVerifyInfo>> verify(@Query("yukiVersion") String yukiVersion);
}
