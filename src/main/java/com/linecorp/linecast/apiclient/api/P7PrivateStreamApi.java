package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.InvitationListView;
import com.linecorp.linecast.apiclient.p7model.InvitationResultView;
import com.linecorp.linecast.apiclient.p7model.KickOutRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import rx.Single;

public interface P7PrivateStreamApi {
    @f_2(a = "/privateStream/checkInvitation")
    Single<ResultContainer<Boolean>> checkInvitation(@t(a = "streamId") String streamId);

    @f_2(a = "/privateStream/getInvitationList")
    Single<ResultContainer<InvitationListView>> getInvitationList(@t(a = "streamId") String streamId);

    @o(a = "/privateStream/kickout")
    Single<ResultContainer> kickout(@a_2 KickOutRequest userId);

    @o(a = "/privateStream/sendInvitation")
    Single<ResultContainer<InvitationResultView>> sendInvitation(@a_2 SendInvitationRequest userId);
}
