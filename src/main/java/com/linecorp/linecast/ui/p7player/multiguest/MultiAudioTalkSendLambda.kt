/*
 * Wraps MultiAudioRequests.changeTalkType2 as a stateless two-argument function object, the shape
 * of the lambdas passed to RxAwaitKt.awaitRequestWithArg in this package.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

/**
 * Sends a talk request through the multi-audio API.
 */
internal object MultiAudioTalkSendLambda : (MultiAudioTalkRequest, SingleSubscriber<ResultContainer<MultiAudioTalkInfoView>>) -> Unit {
    override fun invoke(request: MultiAudioTalkRequest, callback: SingleSubscriber<ResultContainer<MultiAudioTalkInfoView>>) {
        // The subscriber, not this object, receives the response or error.
        MultiAudioRequests.changeTalkType2(request, callback)
    }
}
