package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiservice.DebateRequests
import rx.g_2

/**
 * Adapts submitPollAnswer2 to the two-argument shape that ApiCallAwaiter.awaitRequestWithArg
 * expects.
 */
internal object PollSubmitAnswerLambda :
    Function2<PollSubmitAnswerRequest, g_2, Unit> {
    override fun invoke(p1: PollSubmitAnswerRequest, p2: g_2) {
        DebateRequests.submitPollAnswer2(p1, p2)
    }
}
