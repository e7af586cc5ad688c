package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerIdList;
import com.linecorp.linecast.apiclient.p7model.StreamerManageInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerOngoingActivityView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UpdateApplicantPermissionRequest;
import com.linecorp.linecast.apiclient.p7model.UpdateJoinTypeRequest;
import com.linecorp.linecast.apiclient.p7model.ViewerRankingView;
import com.linecorp.linecast.apiclient.p7model.ViewerView;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import java.util.HashMap;

import rx.Single;

/**
 * Calls under the /streamer paths. Each method returns one Single, and the server reply comes back
 * wrapped in ResultContainer.
 */
public interface P7StreamerApi {
    /**
     * Fetches the home view of the given streamer. getProfile returns the same StreamerHomeView
     * type from a different path.
     */
    @f_2(a = "/streamer/getHome")
    Single<ResultContainer<StreamerHomeView>> getHome(@t(a = "streamerId") String streamerId);

    /**
     * Paged list of a streamer's streams. next is the cursor from the previous page and limit caps
     * the page size.
     */
    @f_2(a = "/streamer/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getStreamList(@t(a = "streamerId") String streamerId, @t(a = "next") String next, @t(a = "limit") int limit);

    @f_2(a = "/streamer/getProfile")
    Single<ResultContainer<StreamerHomeView>> getProfile(@t(a = "streamerId") String streamerId);

    /**
     * Same path as the three-argument overload, but sends no limit value, so the page size is
     * whatever the server picks.
     */
    @f_2(a = "/streamer/getFollowerList")
    Single<ResultContainer<PaginationContainer<ViewerView>>> getFollowerList(@t(a = "streamerId") String streamerId, @t(a = "next") String next);

    /**
     * Overload that also sends limit. Both overloads share one path, so a path change must be made
     * in both.
     */
    @f_2(a = "/streamer/getFollowerList")
    Single<ResultContainer<PaginationContainer<ViewerView>>> getFollowerList(@t(a = "streamerId") String streamerId, @t(a = "next") String next, @t(a = "limit") int limit);

    /**
     * Returns a raw ResultContainer with no typed payload. Callers only get the result wrapper
     * back.
     */
    @o(a = "/streamer/updateApplicantPermission")
    Single<ResultContainer> updateApplicantPermission(@a_2 UpdateApplicantPermissionRequest updateApplicantPermissionRequest);

    /**
     * Takes no streamer id, so the activity returned is tied to the current session rather than to
     * a parameter.
     */
    @f_2(a = "/streamer/getOngoingActivity")
    Single<ResultContainer<StreamerOngoingActivityView>> getOngoingActivity();

    /**
     * The ids go in the request body. The reply is a map from streamer id to StreamerView.
     */
    @o(a = "/streamer/getStreamerListByIds")
    Single<ResultContainer<HashMap<String, StreamerView>>> getStreamerListByIds(@a_2 StreamerIdList body);

    /**
     * Paged fan ranking with an explicit limit. It shares its path with the two-argument overload
     * below.
     */
    @f_2(a = "/streamer/getFanList")
    Single<ResultContainer<PaginationContainer<ViewerRankingView>>> getFanList(@t(a = "streamerId") String streamerId, @t(a = "next") String next, @t(a = "limit") int limit);

    /**
     * Overload without limit. It must keep the same path as the version above.
     */
    @f_2(a = "/streamer/getFanList")
    Single<ResultContainer<PaginationContainer<ViewerRankingView>>> getFanList(@t(a = "streamerId") String streamerId, @t(a = "next") String next);

    @o(a = "/streamer/updateJoinType")
    Single<ResultContainer> updateJoinType(@a_2 UpdateJoinTypeRequest body);

    /**
     * Keyed by streamId and userId, not streamerId.
     */
    @f_2(a = "/streamer/getManageInfo")
    Single<ResultContainer<StreamerManageInfoView>> getManageInfo(@t(a = "streamId") String streamId, @t(a = "userId") String userId);

    @f_2(a = "/streamer/getShareUrl")
    Single<ResultContainer<ShareUrl>> getShareUrl(@t(a = "streamerId") String streamerId);

}
