package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirSendMessageRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PipOnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiclient.p7model.UserTinyView;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import rx.Single;

/**
 * Each call returns an rx Single, which ends with exactly one value or one error. Calls typed with
 * a raw ResultContainer carry no typed payload.
 */
public interface P7OnAirApi {
    @f_2(a = "/onair/checkNgWords")
    Single<ResultContainer> checkNgWords(@t(a = "title") String title);

    /**
     * The stream to end is identified only by the StreamIdRequest body.
     */
    @o(a = "/onair/end")
    Single<ResultContainer<OnAirEndedInfo>> end(@a_2 StreamIdRequest request);

    @f_2(a = "/onair/findChatRoom")
    Single<ResultContainer<UrlView>> findChatRoom(@t(a = "streamId") String streamId);

    @f_2(a = "/onair/getCurrentInfo")
    Single<ResultContainer<OnAirInfoView>> getCurrentInfo(@t(a = "streamId") String streamId);

    @f_2(a = "/onair/getFollowingViewers")
    Single<ResultContainer<PaginationContainer<UserTinyView>>> getFollowingViewers(@t(a = "streamId") String streamId);

    @f_2(a = "/onair/getPIPCurrentInfo")
    Single<ResultContainer<PipOnAirInfoView>> getPIPCurrentInfo(@t(a = "streamId") String streamId);

    /**
     * retry is a primitive int, so it is always sent and can never be null.
     */
    @f_2(a = "/onair/getPlayInfo")
    Single<ResultContainer<StreamerPlayInfoView>> getPlayInfo(@t(a = "streamId") String streamId, @t(a = "retry") int retry);

    @f_2(a = "/onair/getResult")
    Single<ResultContainer<OnAirResultView>> getResult(@t(a = "streamId") String streamId);

    @f_2(a = "/onair/getStatus")
    Single<ResultContainer<OnAirStatusView>> getStatus(@t(a = "streamId") String streamId);

    @f_2(a = "/onair/getViewers")
    Single<ResultContainer<PaginationContainer<RankingStreamerView>>>
    getViewers(@t(a = "streamId") String streamId, @t(a = "next") String next);

    /**
     * The returned StreamOnAirView is the only place in this interface that yields stream data
     * after registration; the other calls take a streamId String.
     */
    @o(a = "/onair/register")
    Single<ResultContainer<StreamOnAirView>> register(@a_2 OnAirRegisterRequest request);

    @o(a = "/onair/sendMessage")
    Single<ResultContainer> sendMessage(@a_2 OnAirSendMessageRequest request);

    /**
     * The version string is passed through unchanged.
     */
    @f_2(a = "/onair/verify")
    Single<ResultContainer<OnAirVerifyInfo>> verify(@t(a = "yukiVersion") String yukiVersion);
}
