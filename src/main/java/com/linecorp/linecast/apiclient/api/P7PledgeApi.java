/*
 * Declares Retrofit endpoints under /pledge as rx Singles that each make one call on subscription.
 * The list endpoints page through results with an optional next cursor, while delete and register
 * post request objects as JSON bodies.
 */
package com.linecorp.linecast.apiclient.api;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PledgeFanInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeOngoingFanListView;
import com.linecorp.linecast.apiclient.p7model.PledgeOngoingListView;
import com.linecorp.linecast.apiclient.p7model.PledgeRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7PledgeApi {
    @POST("/pledge/delete")
    Single<ResultContainer> delete(@Body PledgeIdRequest request);

    /**
     * pledgeId is a primitive long, so it is always sent; next is marked Nullable, and Retrofit
     * omits it when null.
     */
    @GET("/pledge/getFanList")
    Single<ResultContainer<PaginationContainer<PledgeFanInfoView>>> getFanList(
            @Query("pledgeId") long pledgeId, @Nullable @Query("next") String next);

    /**
     * Both parameters are Nullable, and passing null for both sends the request with no query
     * string at all.
     */
    @GET("/pledge/getList")
    Single<ResultContainer<PaginationContainer<PledgeInfoView>>> getList(
            @Nullable @Query("streamerId") String streamerId, @Nullable @Query("next") String next);

    /**
     * Decodes a PledgeOngoingFanListView rather than a PaginationContainer, yet still accepts next
     * and a boxed pageSize, which is omitted when null.
     */
    @GET("/pledge/getOnairFanList")
    Single<ResultContainer<PledgeOngoingFanListView>> getOnairFanList(
            @Query("pledgeId") long pledgeId, @Nullable @Query("next") String next, @Nullable @Query("pageSize") Integer pageSize);

    @GET("/pledge/getOngoingInfo")
    Single<ResultContainer<PledgeOngoingListView>> getOngoingInfo();

    @POST("/pledge/register")
    Single<ResultContainer<PledgeInfoView>> register(@Body PledgeRegistrationRequest request);
}
