package com.linecorp.linecast.apiclient.api;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.RankingEventIdRequest;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventMainView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import rx.Single;

/**
 * Calls for streamer ranking events.
 */
public interface P7StreamerRankingEventApi {

    /**
     * Unlike the other methods here, the result is not wrapped in ResultContainer.
     */
    @f_2(a = "/streamerRankingEvent/getMain")
    Single<RankingEventMainView> getMain();

    /**
     * eventId is sent as a long query value, while streamerId is sent as a string.
     */
    @f_2(a = "/streamerRankingEvent/getInfo")
    Single<ResultContainer<RankingEventInfoView>> getInfo(@t(a = "streamerId") String streamerId
            , @t(a = "eventId") long eventId
    );

    /**
     * next is marked Nullable. Passing null is allowed, for the first page.
     */
    @f_2(a = "/streamerRankingEvent/getFinishedEventList")
    Single<ResultContainer<PaginationContainer<RankingEventTinyInfoView>>> getFinishedEventList(@t(a = "next") @Nullable String next);

    /**
     * Joining returns the updated event info, so callers do not need a separate getInfo call.
     */
    @o(a = "/streamerRankingEvent/join")
    Single<ResultContainer<RankingEventInfoView>> join(@a_2 RankingEventIdRequest body);

}
