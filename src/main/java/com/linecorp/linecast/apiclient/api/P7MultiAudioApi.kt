/*
 * Declares Retrofit endpoints for multi-audio sessions: inviting, accepting, rejecting or
 * cancelling invitations, joining and leaving, locking and unlocking slots, muting, kicking out,
 * changing talk type, and reading session, slot, talk, fan and contributor data. Each call is an
 * RxJava 1 Single of ResultContainer, and actions with no reply data use Unit. The GET lookups are
 * keyed by streamId, except getSlotStatus, which takes multiAudioId.
 */
package com.linecorp.linecast.apiclient.api

import com.linecorp.linecast.apiclient.p7model.ContributorRankingView
import com.linecorp.linecast.apiclient.p7model.FanRankingView
import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.MultiAudioSlotRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import kotlin.Unit

import rx.Single

interface P7MultiAudioApi {
    /**
     * Accepting an invitation returns StreamOnAirView, the same type that join returns.
     */
    @POST("/multiAudio/accept")
    fun accept(@Body request: MultiAudioInvitationIdRequest): Single<ResultContainer<StreamOnAirView>>

    /**
     * Unlike accept and reject, which each take one invitation id request, cancel takes a list
     * request and yields Unit.
     */
    @POST("/multiAudio/cancel")
    fun cancel(@Body request: MultiAudioInvitationIdListRequest): Single<ResultContainer<Unit>>

    @POST("/multiAudio/changeTalkType")
    fun changeTalkType(@Body request: MultiAudioTalkRequest): Single<ResultContainer<MultiAudioTalkInfoView>>

    @GET("/multiAudio/getContributorList")
    fun getContributorList(@Query("streamId") streamId: String?): Single<ResultContainer<ContributorRankingView>>

    @GET("/multiAudio/getCurrentInfo")
    fun getCurrentInfo(@Query("streamId") streamId: String?): Single<ResultContainer<OnAirInfoView>>

    /**
     * Both query values are nullable, and Retrofit leaves out whichever one is null, so a request
     * may carry only one of them.
     */
    @GET("/multiAudio/getFanList")
    fun getFanList(@Query("streamId") streamId: String?, @Query("streamerId") streamerId: String?): Single<ResultContainer<FanRankingView>>

    @GET("/multiAudio/getInfo")
    fun getInfo(@Query("streamId") streamId: String?): Single<ResultContainer<MultiAudioInfoView>>

    @GET("/multiAudio/getSlotStatus")
    fun getSlotStatus(@Query("multiAudioId") multiAudioId: String?): Single<ResultContainer<SlotStatusView>>

    /**
     * talkId is a primitive Long and is always sent, while a null streamId is omitted.
     */
    @GET("/multiAudio/getTalkInfo")
    fun getTalkInfo(@Query("streamId") streamId: String?, @Query("talkId") talkId: Long): Single<ResultContainer<MultiAudioTalkInfoView>>

    @POST("/multiAudio/invite")
    fun invite(@Body request: InviteMultiAudioRequest): Single<ResultContainer<MultiAudioInvitationView>>

    @POST("/multiAudio/join")
    fun join(@Body request: MultiAudioSlotRequest): Single<ResultContainer<StreamOnAirView>>

    /**
     * kickout, leave, mute and unmute all take the same MultiAudioIdRequest and return Unit, so
     * only the endpoint path selects the action.
     */
    @POST("/multiAudio/kickout")
    fun kickout(@Body request: MultiAudioIdRequest): Single<ResultContainer<Unit>>

    @POST("/multiAudio/leave")
    fun leave(@Body request: MultiAudioIdRequest): Single<ResultContainer<Unit>>

    /**
     * lock and unlock take a slot request and return a SlotStatusView, the same shape that
     * getSlotStatus reads.
     */
    @POST("/multiAudio/lock")
    fun lock(@Body request: MultiAudioSlotRequest): Single<ResultContainer<SlotStatusView>>

    @POST("/multiAudio/mute")
    fun mute(@Body request: MultiAudioIdRequest): Single<ResultContainer<Unit>>

    @POST("/multiAudio/reject")
    fun reject(@Body request: MultiAudioInvitationIdRequest): Single<ResultContainer<Unit>>

    @POST("/multiAudio/unlock")
    fun unlock(@Body request: MultiAudioSlotRequest): Single<ResultContainer<SlotStatusView>>

    @POST("/multiAudio/unmute")
    fun unmute(@Body request: MultiAudioIdRequest): Single<ResultContainer<Unit>>
}
