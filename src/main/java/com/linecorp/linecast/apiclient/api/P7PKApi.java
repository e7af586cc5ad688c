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

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import java.util.List;

import rx.Single;

/**
 * Calls that return a raw ResultContainer give back no typed payload, so callers can act only on
 * the container itself.
 */
public interface P7PKApi {
    @o(a = "/pk/accept")
    Single<ResultContainer<PKInfoView>> accept(@a_2 PKInvitationIdRequest request);

    @o(a = "/pk/cancel")
    Single<ResultContainer> cancel(@a_2 PKInvitationIdRequest pkInvitationId);

    @o(a = "/pk/changeConfig")
    Single<ResultContainer> changeConfig(@a_2 PKConfigRequest request);

    @o(a = "/pk/closeMatch")
    Single<ResultContainer> closeMatch(@a_2 PKMatchIdRequest request);

    @f_2(a = "/pk/findRandom")
    Single<ResultContainer<StreamerView>> findRandom();

    @f_2(a = "/pk/getInfo")
    Single<ResultContainer<PKInfoView>> getInfo(@t(a = "pkMatchId") String pkMatchId, @t(a = "streamId") String streamId);

    @f_2(a = "/pk/getOnAirStreamers")
    Single<ResultContainer<List<StreamerView>>> getOnAirStreamers(@t(a = "pkAvailableUserType") String pkAvailableUserType);

    @f_2(a = "/pk/getRanking")
    Single<ResultContainer<PKRankingView>> getRanking(@t(a = "pkMatchId") String pkMatchId, @t(a = "streamId") String streamId);

    @f_2(a = "/pk/getRequestInfo")
    Single<ResultContainer<PKInvitationView>> getRequestInfo();

    @f_2(a = "/pk/getUserPKHistory")
    Single<ResultContainer<PaginationContainer<UserPKHistoryView>>> getUserPKHistory(
            @t(a = "streamerId") String streamerId,
            @t(a = "next") String next,
            @t(a = "pageSize") Integer pageSize);

    @f_2(a = "/pk/getUserPKSummary")
    Single<ResultContainer<UserPKScoreView>> getUserPKSummary(@t(a = "streamerId") String streamerId);

    @o(a = "/pk/invite")
    Single<ResultContainer<PKInvitationView>> invite(@a_2 InvitePKRequest inviteRequest);

    @o(a = "/pk/purchasePKGameItem")
    Single<ResultContainer> purchasePKGameItem(@a_2 PurchasePKGameItemRequest request);

    @o(a = "/pk/ready")
    Single<ResultContainer> ready(@a_2 PKMatchReadyRequest readyRequest);

    @o(a = "/pk/reject")
    Single<ResultContainer> reject(@a_2 PKInvitationIdRequest pkInvitationId);

    @o(a = "/pk/rematch")
    Single<ResultContainer> rematch(@a_2 PKMatchIdRequest pkMatchId);
}
