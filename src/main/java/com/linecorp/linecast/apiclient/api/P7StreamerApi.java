/*
 * Retrofit builds this interface into streamer HTTP calls, using each method's annotations for the
 * HTTP method, path, query parameters and JSON body. Each call returns an RxJava 1 Single wrapping
 * a ResultContainer, and the request runs only when the Single is subscribed. List calls take a
 * next cursor as a plain query parameter. Where a method is overloaded, the versions differ only
 * in whether a limit parameter is sent.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerIdList;
import com.linecorp.linecast.apiclient.p7model.StreamerManageInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerOngoingActivityView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UpdateApplicantPermissionRequest;
import com.linecorp.linecast.apiclient.p7model.UpdateJoinTypeRequest;
import com.linecorp.linecast.apiclient.p7model.ViewerRankingView;
import com.linecorp.linecast.apiclient.p7model.ViewerView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.HashMap;

import rx.Single;

public interface P7StreamerApi {
    /**
     * The path starts with a slash, so Retrofit resolves it against the host root of the base URL
     * and drops any path the base URL has; every path in this interface does the same.
     */
    @GET("/streamer/getHome")
    Single<ResultContainer<StreamerHomeView>> getHome(@Query("streamerId") String streamerId);

    /**
     * limit is a primitive int, so it is always sent, while a null next is left out of the query
     * string.
     */
    @GET("/streamer/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getStreamList(@Query("streamerId") String streamerId, @Query("next") String next, @Query("limit") int limit);

    @GET("/streamer/getProfile")
    Single<ResultContainer<StreamerHomeView>> getProfile(@Query("streamerId") String streamerId);

    /**
     * This overload sends no limit parameter at all, unlike the three-argument version below.
     */
    @GET("/streamer/getFollowerList")
    Single<ResultContainer<PaginationContainer<ViewerView>>> getFollowerList(@Query("streamerId") String streamerId, @Query("next") String next);

    @GET("/streamer/getFollowerList")
    Single<ResultContainer<PaginationContainer<ViewerView>>> getFollowerList(@Query("streamerId") String streamerId, @Query("next") String next, @Query("limit") int limit);

    /**
     * This is a raw ResultContainer, so the response is read without a typed payload.
     */
    @POST("/streamer/updateApplicantPermission")
    Single<ResultContainer> updateApplicantPermission(@Body UpdateApplicantPermissionRequest updateApplicantPermissionRequest);

    @GET("/streamer/getOngoingActivity")
    Single<ResultContainer<StreamerOngoingActivityView>> getOngoingActivity();

    /**
     * The streamer list goes in a JSON body rather than in query parameters, and the payload is a
     * string-keyed HashMap of StreamerView, so results are read by key, not by position.
     */
    @POST("/streamer/getStreamerListByIds")
    Single<ResultContainer<HashMap<String, StreamerView>>> getStreamerListByIds(@Body StreamerIdList body);

    @GET("/streamer/getFanList")
    Single<ResultContainer<PaginationContainer<ViewerRankingView>>> getFanList(@Query("streamerId") String streamerId, @Query("next") String next, @Query("limit") int limit);

    /**
     * This is the same split as getFollowerList: without limit the parameter is simply not sent.
     */
    @GET("/streamer/getFanList")
    Single<ResultContainer<PaginationContainer<ViewerRankingView>>> getFanList(@Query("streamerId") String streamerId, @Query("next") String next);

    @POST("/streamer/updateJoinType")
    Single<ResultContainer> updateJoinType(@Body UpdateJoinTypeRequest body);

    @GET("/streamer/getManageInfo")
    Single<ResultContainer<StreamerManageInfoView>> getManageInfo(@Query("streamId") String streamId, @Query("userId") String userId);

    @GET("/streamer/getShareUrl")
    Single<ResultContainer<ShareUrl>> getShareUrl(@Query("streamerId") String streamerId);

}
