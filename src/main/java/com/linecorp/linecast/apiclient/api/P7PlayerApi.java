package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.AppLogRequest;
import com.linecorp.linecast.apiclient.p7model.AppLogResult;
import com.linecorp.linecast.apiclient.p7model.BookmarkListRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import rx.Single;

public interface P7PlayerApi {
    /**
     * This is the only player call that returns a typed result, AppLogResult.
     */
    @o(a = "/player/applog")
    Single<ResultContainer<AppLogResult>> appLog(@a_2 AppLogRequest params);

    @o(a = "/player/bookmark")
    Single<ResultContainer> bookmark(@a_2 BookmarkListRequest params);

    @f_2(a = "/player/findChatRoom")
    Single<ResultContainer<UrlView>> findChatRoom(@t(a = "streamId") String streamId);

    @f_2(a = "/player/getPlayInfo")
    Single<ResultContainer<ViewerPlayInfoView>> getPlayInfo(@t(a = "streamId") String streamId);

    @o(a = "/player/join")
    Single<ResultContainer> join(@a_2 StreamIdRequest req);

    @o(a = "/player/leave")
    Single<ResultContainer> leave(@a_2 StreamIdRequest req);

    @f_2(a = "/player/syncInfo")
    Single<ResultContainer<DecorationInfoListView>> syncInfo(@t(a = "streamId") String streamId);

    @o(a = "/player/watch")
    Single<ResultContainer> watch(@a_2 StreamIdRequest req);
}
