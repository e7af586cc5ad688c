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

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import rx.Single;

public interface P7PledgeApi {
    @o(a = "/pledge/delete")
    Single<ResultContainer> delete(@a_2 PledgeIdRequest request);

    @f_2(a = "/pledge/getFanList")
    Single<ResultContainer<PaginationContainer<PledgeFanInfoView>>> getFanList(
            @t(a = "pledgeId") long pledgeId, @Nullable @t(a = "next") String next);

    @f_2(a = "/pledge/getList")
    Single<ResultContainer<PaginationContainer<PledgeInfoView>>> getList(
            @Nullable @t(a = "streamerId") String streamerId, @Nullable @t(a = "next") String next);

    @f_2(a = "/pledge/getOnairFanList")
    Single<ResultContainer<PledgeOngoingFanListView>> getOnairFanList(
            @t(a = "pledgeId") long pledgeId, @Nullable @t(a = "next") String next, @Nullable @t(a = "pageSize") Integer pageSize);

    @f_2(a = "/pledge/getOngoingInfo")
    Single<ResultContainer<PledgeOngoingListView>> getOngoingInfo();

    @o(a = "/pledge/register")
    Single<ResultContainer<PledgeInfoView>> register(@a_2 PledgeRegistrationRequest request);
}
