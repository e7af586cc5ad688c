/*
 * Declares Retrofit endpoints under /privateStream, and each returned Single sends one request on
 * subscription. Lookups take a streamId query parameter, while kickout and sendInvitation post
 * request objects as JSON bodies.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.InvitationListView;
import com.linecorp.linecast.apiclient.p7model.InvitationResultView;
import com.linecorp.linecast.apiclient.p7model.KickOutRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7PrivateStreamApi {
    @GET("/privateStream/checkInvitation")
    Single<ResultContainer<Boolean>> checkInvitation(@Query("streamId") String streamId);

    @GET("/privateStream/getInvitationList")
    Single<ResultContainer<InvitationListView>> getInvitationList(@Query("streamId") String streamId);

    /**
     * The parameter is named userId but has type KickOutRequest, and the whole object is
     * serialized as the JSON body.
     */
    @POST("/privateStream/kickout")
    Single<ResultContainer> kickout(@Body KickOutRequest userId);

    @POST("/privateStream/sendInvitation")
    Single<ResultContainer<InvitationResultView>> sendInvitation(@Body SendInvitationRequest userId);
}
