/*
 * Declares Retrofit endpoints under /player, and each returned Single sends one request when
 * subscribed. join, leave and watch all post the same StreamIdRequest body and use the raw
 * ResultContainer, so they return no typed payload. getPlayInfo and syncInfo read by a streamId
 * query parameter.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.AppLogRequest;
import com.linecorp.linecast.apiclient.p7model.AppLogResult;
import com.linecorp.linecast.apiclient.p7model.BookmarkListRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7PlayerApi {
    @POST("/player/applog")
    Single<ResultContainer<AppLogResult>> appLog(@Body AppLogRequest params);

    @POST("/player/bookmark")
    Single<ResultContainer> bookmark(@Body BookmarkListRequest params);

    /**
     * Shares its name, parameter and return type with P7OnAirApi.findChatRoom but targets the
     * /player path instead of /onair.
     */
    @GET("/player/findChatRoom")
    Single<ResultContainer<UrlView>> findChatRoom(@Query("streamId") String streamId);

    @GET("/player/getPlayInfo")
    Single<ResultContainer<ViewerPlayInfoView>> getPlayInfo(@Query("streamId") String streamId);

    @POST("/player/join")
    Single<ResultContainer> join(@Body StreamIdRequest req);

    @POST("/player/leave")
    Single<ResultContainer> leave(@Body StreamIdRequest req);

    @GET("/player/syncInfo")
    Single<ResultContainer<DecorationInfoListView>> syncInfo(@Query("streamId") String streamId);

    @POST("/player/watch")
    Single<ResultContainer> watch(@Body StreamIdRequest req);
}
