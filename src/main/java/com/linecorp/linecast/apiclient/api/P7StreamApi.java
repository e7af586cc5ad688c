package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.FanRankingView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PostSnsRequest;
import com.linecorp.linecast.apiclient.p7model.PostSnsResultView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamView;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import java.util.List;

import rx.Single;

public interface P7StreamApi {
    /**
     * The method is named deleteStream, not delete, so it does not clash with the other
     * interfaces' delete methods.
     */
    @o(a = "/stream/delete")
    Single<ResultContainer> deleteStream(@a_2 StreamIdRequest request);

    @f_2(a = "/stream/getAdminList")
    Single<ResultContainer<List<String>>> getAdminList(@t(a = "streamId") String streamId);

    @f_2(a = "/stream/getFanList")
    Single<ResultContainer<FanRankingView>> getFanList(@t(a = "streamId") String streamId);

    @f_2(a = "/stream/getPopularList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getPopularList(@t(a = "streamId") String streamId,
                                                          @t(a = "next") String next);

    @f_2(a = "/stream/getShareUrl")
    Single<ResultContainer<ShareUrl>> getShareUrl(@t(a = "streamId") String streamId,
                                                  @t(a = "startPosition") long startPosition,
                                                  @t(a = "autoPlay") boolean autoPlay);

    @o(a = "/stream/postSns")
    Single<ResultContainer<List<PostSnsResultView>>> postSns(@a_2 PostSnsRequest request);
}
