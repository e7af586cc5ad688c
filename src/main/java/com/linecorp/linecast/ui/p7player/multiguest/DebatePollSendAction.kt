/*
 * Adapts DebateRequests.registerPoll2 into a plain function value that takes a poll request and an
 * RxJava SingleSubscriber, so the poll send step can be passed around as an object.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.DebatePollRequest
import com.linecorp.linecast.apiservice.DebateRequests
import rx.SingleSubscriber

internal object DebatePollSendAction : (DebatePollRequest, SingleSubscriber<ResultContainer<DebatePollInfoView>>) -> Unit {

    override fun invoke(request: DebatePollRequest, callback: SingleSubscriber<ResultContainer<DebatePollInfoView>>) {
        // The subscriber is forwarded as is, so whatever registerPoll2 delivers, whether success
        // or error, goes straight to the caller's callback.
        DebateRequests.registerPoll2(request, callback)
    }
}
