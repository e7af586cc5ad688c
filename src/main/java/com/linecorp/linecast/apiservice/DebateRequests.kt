/*
 * Exposes the debate poll endpoints (register, close, answer, history), subject recommendations
 * and best-speaker change as static calls that return nothing. Each method gets the P7DebateApi
 * service from LineCastApp and builds one call from its arguments. It then passes that call, with
 * the caller's SingleSubscriber, to AuthRequestManager.
 */
package com.linecorp.linecast.apiservice

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.api.P7DebateApi
import com.linecorp.linecast.apiclient.p7model.DebateBestSpeakerRequest
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.DebatePollRequest
import com.linecorp.linecast.apiclient.p7model.PollIdRequest
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiclient.p7model.RecommendSubjectView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import kotlin.Unit
import rx.SingleSubscriber

/**
 * Every method hands a P7DebateApi call and its callback to the shared AuthRequestManager; nothing
 * is returned directly.
 */
object DebateRequests {

    @JvmStatic
    fun registerPoll2(request: DebatePollRequest, callback: SingleSubscriber<ResultContainer<DebatePollInfoView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DebateApi::class.java).registerPoll(request), callback)
    }

    /**
     * Closing a poll uses the same DebatePollInfoView result type as registering and answering, so
     * one callback type can handle all three.
     */
    @JvmStatic
    fun closePoll2(request: PollIdRequest, callback: SingleSubscriber<ResultContainer<DebatePollInfoView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DebateApi::class.java).closePoll(request), callback)
    }

    @JvmStatic
    fun submitPollAnswer2(request: PollSubmitAnswerRequest, callback: SingleSubscriber<ResultContainer<DebatePollInfoView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DebateApi::class.java).submitPollAnswer(request), callback)
    }

    @JvmStatic
    fun getPollHistory2(id: String, since: Long, callback: SingleSubscriber<ResultContainer<List<DebatePollInfoView>>>) {
        // The call is first built into a local and then handed off unchanged, so the order matches
        // the one-line methods; id and since go to getPollHistory as given, with no checks here.
        val task = LineCastApp.getService(P7DebateApi::class.java).getPollHistory(id, since)
        AuthRequestManager.getInstance().request(task, callback)
    }

    @JvmStatic
    fun getRecommendSubjects2(callback: SingleSubscriber<ResultContainer<RecommendSubjectView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DebateApi::class.java).getRecommendSubjects(), callback)
    }

    @JvmStatic
    fun changeBestSpeaker2(request: DebateBestSpeakerRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        // The result is ResultContainer<Unit>, so the callback learns only whether the change
        // succeeded or failed, with no view data.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DebateApi::class.java).changeBestSpeaker(request), callback)
    }
}
