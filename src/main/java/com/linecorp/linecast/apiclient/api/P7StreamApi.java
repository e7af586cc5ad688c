/*
 * Declares Retrofit endpoints under /stream as rx Singles that each perform one request on
 * subscription. Most read data for a streamId query value, while deleteStream and postSns post
 * request bodies.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.FanRankingView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PostSnsRequest;
import com.linecorp.linecast.apiclient.p7model.PostSnsResultView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

import rx.Single;

public interface P7StreamApi {
    @POST("/stream/delete")
    Single<ResultContainer> deleteStream(@Body StreamIdRequest request);

    @GET("/stream/getAdminList")
    Single<ResultContainer<List<String>>> getAdminList(@Query("streamId") String streamId);

    @GET("/stream/getFanList")
    Single<ResultContainer<FanRankingView>> getFanList(@Query("streamId") String streamId);

    /**
     * Returns pages of StreamView for one streamId, and a null next is omitted from the query.
     */
    @GET("/stream/getPopularList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getPopularList(@Query("streamId") String streamId,
                                                          @Query("next") String next);

    /**
     * startPosition and autoPlay are primitives, so both are always sent, and Retrofit writes the
     * boolean as true or false.
     */
    @GET("/stream/getShareUrl")
    Single<ResultContainer<ShareUrl>> getShareUrl(@Query("streamId") String streamId,
                                                  @Query("startPosition") long startPosition,
                                                  @Query("autoPlay") boolean autoPlay);

    /**
     * The payload is a List of PostSnsResultView rather than a single result object.
     */
    @POST("/stream/postSns")
    Single<ResultContainer<List<PostSnsResultView>>> postSns(@Body PostSnsRequest request);
}
