/*
 * Channel API callers covering schedules, following, chat room lookup, stream registration and
 * listing, leaving a program, play info and profile. Each method builds its call from the channel
 * API interface and hands it to the shared request manager unchanged. The manager queues the call
 * while a token refresh runs and retries it once after a 480 answer. Every callback is invoked on
 * the main thread, with a refresh failure arriving as an ordinary error.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.p7model.ChannelIdRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelStreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.ChannelStreamRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelWithFollowingView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ProgramIdRequest;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.UrlView;

import rx.Single;
import rx.SingleSubscriber;

public final class ChannelService2 {

    /**
     * channelId and hasManageRole go straight into getScheduleList; this method adds no checks of
     * its own.
     */
    public static void fetchScheduleList(final String channelId,
                                         final boolean hasManageRole,
                                         final SingleSubscriber<ResultContainer<ProgramScheduleFollowingListView>> callback) {
        final Single<ResultContainer<ProgramScheduleFollowingListView>> single =
                LineCastApp.getService(P7ChannelApi.class).getScheduleList(channelId, hasManageRole);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The id is wrapped in a ChannelIdRequest body; the callback gets the channel with its
     * following state after the change.
     */
    public static void follow(@NonNull String id, @NonNull final SingleSubscriber<ResultContainer<ChannelWithFollowingView>> callback) {
        final Single<ResultContainer<ChannelWithFollowingView>> single = LineCastApp.getService(P7ChannelApi.class)
                .follow(new ChannelIdRequest(id));
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Mirrors follow with the same ChannelIdRequest body and result type, calling unfollow
     * instead.
     */
    public static void unfollow(@NonNull String id, @NonNull final SingleSubscriber<ResultContainer<ChannelWithFollowingView>> callback) {
        final Single<ResultContainer<ChannelWithFollowingView>> single = LineCastApp.getService(P7ChannelApi.class)
                .unfollow(new ChannelIdRequest(id));
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The callback receives a UrlView inside the container.
     */
    public static void findChatRoom(String c, final SingleSubscriber<ResultContainer<UrlView>> callback) {
        final Single<ResultContainer<UrlView>> single = LineCastApp.getService(P7ChannelApi.class).findChatRoom(c);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The id is a long and is passed straight to checkSchedule.
     */
    public static void checkSchedule(long id, final SingleSubscriber<ResultContainer<CheckScheduleView>> callback) {
        final Single<ResultContainer<CheckScheduleView>> single = LineCastApp.getService(P7ChannelApi.class).checkSchedule(id);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The callback receives the on-air view inside the container.
     */
    public static void registerStream(ChannelStreamRegistrationRequest r, final SingleSubscriber<ResultContainer<ChannelStreamOnAirView>> callback) {
        final Single<ResultContainer<ChannelStreamOnAirView>> single = LineCastApp.getService(P7ChannelApi.class).registerStream(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * token and step are passed unchanged to getStreamList; step is boxed, so a caller can pass
     * null for it.
     */
    public static void fetchStreamList(String channelId, String token, Integer step, SingleSubscriber<ResultContainer<PaginationContainer<StreamView>>> callback) {
        final Single<ResultContainer<PaginationContainer<StreamView>>> single = LineCastApp.getService(P7ChannelApi.class).getStreamList(channelId, token, step);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Uses a raw ResultContainer, so the callback gets no typed result, only success or an error.
     */
    public static void leave(@NonNull ProgramIdRequest r, SingleSubscriber<ResultContainer> callback) {
        final Single<ResultContainer> single = LineCastApp.getService(P7ChannelApi.class).leave(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * programId goes straight into getProgramPlayInfo, and the callback receives the play info
     * view inside the container.
     */
    public static void getProgramPlayInfo2(String programId, final SingleSubscriber<ResultContainer<com.linecorp.linecast.apiclient.p7model.ChannelProgramPlayInfoView>> callback) {
        final Single<ResultContainer<com.linecorp.linecast.apiclient.p7model.ChannelProgramPlayInfoView>> single = LineCastApp.getService(P7ChannelApi.class).getProgramPlayInfo(programId);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The channel's profile with the viewer's following state.
     */
    public static void getProfile(String channelId, final SingleSubscriber<ResultContainer<com.linecorp.linecast.apiclient.p7model.ChannelProfileView>> callback) {
        // channelId is passed unchanged, and the call waits for a token refresh like every other
        // call here.
        final Single<ResultContainer<com.linecorp.linecast.apiclient.p7model.ChannelProfileView>> single = LineCastApp.getService(P7ChannelApi.class).getProfile(channelId);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
