/*
 * Retrofit service for channel pages, program status and playback, schedules, following, joining
 * programs and share links. Reads use GET with ids as query parameters. State changes (follow,
 * unfollow, join, leave, registerStream) POST a request object as the body. Each call returns a
 * Single that emits one ResultContainer; join and leave use the raw ResultContainer type, so their
 * payload is untyped.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ChannelHomeView;
import com.linecorp.linecast.apiclient.p7model.ChannelIdRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelProfileView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramCurrentInfoView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramStatusView;
import com.linecorp.linecast.apiclient.p7model.ChannelStreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.ChannelStreamRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelWithFollowingView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ProgramIdRequest;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingListView;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.UrlView;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7ChannelApi {
    @GET("/channel/getHome")
    Single<ResultContainer<ChannelHomeView>> getHome(@Query("channelId") String channelId);

    /**
     * scheduleId is a primitive long, so a value is always sent; unlike the String ids it can
     * never be left out of the query.
     */
    @GET("/channel/checkSchedule")
    Single<ResultContainer<CheckScheduleView>> checkSchedule(@Query("scheduleId") long scheduleId);

    @GET("/channel/getProgramCurrentInfo")
    Single<ResultContainer<ChannelProgramCurrentInfoView>> getProgramCurrentInfo(@Query("programId") String programId);

    @GET("/channel/getProgramStatus")
    Single<ResultContainer<ChannelProgramStatusView>> getProgramStatus(@Query("programId") String programId);

    @GET("/channel/getProgramPlayInfo")
    Single<ResultContainer<ChannelProgramPlayInfoView>> getProgramPlayInfo(@Query("programId") String programId);

    @GET("/channel/getNextSchedule")
    Single<ResultContainer<ProgramScheduleView>> getNextSchedule(@Query("channelId") String channelId);

    @GET("/channel/getProfile")
    Single<ResultContainer<ChannelProfileView>> getProfile(@Query("channelId") String channelId);

    /**
     * channelId and next are Strings and limit is a boxed Integer, so any of them may be null, and
     * Retrofit then leaves that parameter out of the URL.
     */
    @GET("/channel/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getStreamList(
            @Query("channelId") String channelId,
            @Query("next") String next,
            @Query("limit") Integer limit
    );

    /**
     * includeOnAir is a primitive boolean, so it is always sent as true or false.
     */
    @GET("/channel/getScheduleList")
    Single<ResultContainer<ProgramScheduleFollowingListView>> getScheduleList(
            @Query("channelId") String channelId,
            @Query("includeOnAir") boolean includeOnAir);

    /**
     * follow and unfollow share ChannelIdRequest as the body, and both answer with a
     * ChannelWithFollowingView.
     */
    @POST("/channel/follow")
    Single<ResultContainer<ChannelWithFollowingView>> follow(@Body ChannelIdRequest body);

    @POST("/channel/unfollow")
    Single<ResultContainer<ChannelWithFollowingView>> unfollow(@Body ChannelIdRequest body);

    @POST("/channel/join")
    Single<ResultContainer> join(@Body ProgramIdRequest body);

    @POST("/channel/leave")
    Single<ResultContainer> leave(@Body ProgramIdRequest body);

    /**
     * findChatRoom, getShareUrl and getProgramShareUrl all return a UrlView. The first and last
     * are keyed by programId, and getShareUrl by channelId.
     */
    @GET("/channel/findChatRoom")
    Single<ResultContainer<UrlView>> findChatRoom(@Query("programId") String programId);

    @POST("/channel/registerStream")
    Single<ResultContainer<ChannelStreamOnAirView>> registerStream(@Body ChannelStreamRegistrationRequest body);

    @GET("/channel/getShareUrl")
    Single<ResultContainer<UrlView>> getShareUrl(@Query("channelId") String channelId);

    @GET("/channel/getProgramShareUrl")
    Single<ResultContainer<UrlView>> getProgramShareUrl(@Query("programId") String programId);
}
