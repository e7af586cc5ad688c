/*
 * Declares Retrofit endpoints for debate polls in a stream: registering, answering and closing a
 * poll, reading poll history, fetching recommended subjects and changing the best speaker. The
 * poll calls return DebatePollInfoView inside ResultContainer, while changeBestSpeaker yields
 * ResultContainer of Unit, which carries no payload.
 */
package com.linecorp.linecast.apiclient.api

import com.linecorp.linecast.apiclient.p7model.DebateBestSpeakerRequest
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.DebatePollRequest
import com.linecorp.linecast.apiclient.p7model.PollIdRequest
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiclient.p7model.RecommendSubjectView
import com.linecorp.linecast.apiclient.p7model.ResultContainer

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import kotlin.Unit

import rx.Single

interface P7DebateApi {
    @POST("/debate/changeBestSpeaker")
    fun changeBestSpeaker(@Body request: DebateBestSpeakerRequest): Single<ResultContainer<Unit>>

    @POST("/debate/closePoll")
    fun closePoll(@Body request: PollIdRequest): Single<ResultContainer<DebatePollInfoView>>

    /**
     * A null streamId omits that query parameter, but talkId is a primitive Long and is always
     * sent. The reply is a list of polls rather than a single one.
     */
    @GET("/debate/getPollHistory")
    fun getPollHistory(@Query("streamId") streamId: String?, @Query("talkId") talkId: Long): Single<ResultContainer<List<DebatePollInfoView>>>

    @GET("/debate/getRecommendSubjects")
    fun getRecommendSubjects(): Single<ResultContainer<RecommendSubjectView>>

    @POST("/debate/registerPoll")
    fun registerPoll(@Body request: DebatePollRequest): Single<ResultContainer<DebatePollInfoView>>

    @POST("/debate/submitPollAnswer")
    fun submitPollAnswer(@Body request: PollSubmitAnswerRequest): Single<ResultContainer<DebatePollInfoView>>
}
