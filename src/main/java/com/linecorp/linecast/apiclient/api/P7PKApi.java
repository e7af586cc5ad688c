/*
 * Declares Retrofit endpoints under /pk, each returning an rx Single that performs one request
 * when subscribed. The invitation actions accept, cancel and reject share PKInvitationIdRequest as
 * their JSON body. The match actions closeMatch and rematch share PKMatchIdRequest. Lookups pass
 * identifiers as query parameters instead. Calls typed with the raw ResultContainer yield no typed
 * payload, so callers can only inspect the container.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.InvitePKRequest;
import com.linecorp.linecast.apiclient.p7model.PKConfigRequest;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInvitationIdRequest;
import com.linecorp.linecast.apiclient.p7model.PKInvitationView;
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest;
import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest;
import com.linecorp.linecast.apiclient.p7model.PKRankingView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PurchasePKGameItemRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserPKHistoryView;
import com.linecorp.linecast.apiclient.p7model.UserPKScoreView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

import rx.Single;

/**
 * Every path starts with a slash and therefore replaces any path in the base URL rather than
 * extending it.
 */
public interface P7PKApi {
    @POST("/pk/accept")
    Single<ResultContainer<PKInfoView>> accept(@Body PKInvitationIdRequest request);

    @POST("/pk/cancel")
    Single<ResultContainer> cancel(@Body PKInvitationIdRequest pkInvitationId);

    @POST("/pk/changeConfig")
    Single<ResultContainer> changeConfig(@Body PKConfigRequest request);

    @POST("/pk/closeMatch")
    Single<ResultContainer> closeMatch(@Body PKMatchIdRequest request);

    /**
     * Takes no parameters, so the request is the bare path with no query string.
     */
    @GET("/pk/findRandom")
    Single<ResultContainer<StreamerView>> findRandom();

    /**
     * Both query values are Strings, and Retrofit drops either one that is null, so a call may
     * supply pkMatchId, streamId or both.
     */
    @GET("/pk/getInfo")
    Single<ResultContainer<PKInfoView>> getInfo(@Query("pkMatchId") String pkMatchId, @Query("streamId") String streamId);

    @GET("/pk/getOnAirStreamers")
    Single<ResultContainer<List<StreamerView>>> getOnAirStreamers(@Query("pkAvailableUserType") String pkAvailableUserType);

    @GET("/pk/getRanking")
    Single<ResultContainer<PKRankingView>> getRanking(@Query("pkMatchId") String pkMatchId, @Query("streamId") String streamId);

    @GET("/pk/getRequestInfo")
    Single<ResultContainer<PKInvitationView>> getRequestInfo();

    /**
     * pageSize is a boxed Integer, so null omits it from the query string; next is treated the
     * same way when null.
     */
    @GET("/pk/getUserPKHistory")
    Single<ResultContainer<PaginationContainer<UserPKHistoryView>>> getUserPKHistory(
            @Query("streamerId") String streamerId,
            @Query("next") String next,
            @Query("pageSize") Integer pageSize);

    @GET("/pk/getUserPKSummary")
    Single<ResultContainer<UserPKScoreView>> getUserPKSummary(@Query("streamerId") String streamerId);

    /**
     * Unlike accept, which decodes a PKInfoView, invite yields a PKInvitationView, the same
     * payload type getRequestInfo returns.
     */
    @POST("/pk/invite")
    Single<ResultContainer<PKInvitationView>> invite(@Body InvitePKRequest inviteRequest);

    @POST("/pk/purchasePKGameItem")
    Single<ResultContainer> purchasePKGameItem(@Body PurchasePKGameItemRequest request);

    @POST("/pk/ready")
    Single<ResultContainer> ready(@Body PKMatchReadyRequest readyRequest);

    @POST("/pk/reject")
    Single<ResultContainer> reject(@Body PKInvitationIdRequest pkInvitationId);

    @POST("/pk/rematch")
    Single<ResultContainer> rematch(@Body PKMatchIdRequest pkMatchId);
}
