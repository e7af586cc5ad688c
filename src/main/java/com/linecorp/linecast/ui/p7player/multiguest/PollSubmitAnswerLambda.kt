/*
 * Adapts DebateRequests.submitPollAnswer2 to a two-argument function of request and
 * SingleSubscriber. It has the same shape as the other adapters in this package.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiservice.DebateRequests
import rx.SingleSubscriber

internal object PollSubmitAnswerLambda :
    Function2<PollSubmitAnswerRequest, SingleSubscriber<ResultContainer<DebatePollInfoView>>, Unit> {
    override fun invoke(p1: PollSubmitAnswerRequest, p2: SingleSubscriber<ResultContainer<DebatePollInfoView>>) {
        // Both arguments are forwarded unchanged, and the result comes back through p2.
        DebateRequests.submitPollAnswer2(p1, p2)
    }
}
