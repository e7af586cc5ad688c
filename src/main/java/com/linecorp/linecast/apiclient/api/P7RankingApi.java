package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;

import f.c.f_2;
import f.c.t;

import java.util.List;

import rx.Single;

public interface P7RankingApi {
    @f_2(a = "/ranking/getStreamerList")
    Single<ResultContainer<List<StreamerRankingView>>>
    getStreamerList(@t(a = "period") String period, @t(a = "order") String order);
}
