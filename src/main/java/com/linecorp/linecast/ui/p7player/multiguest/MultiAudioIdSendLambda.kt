package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests

/**
 * Stateless function object that forwards an id request and its rx.SingleSubscriber callback to sendId.
 */
internal object MultiAudioIdSendLambda : (MultiAudioIdRequest, rx.SingleSubscriber<com.linecorp.linecast.apiclient.p7model.ResultContainer<Unit>>) -> kotlin.Unit {
    override fun invoke(
        request: MultiAudioIdRequest,
        callback: rx.SingleSubscriber<com.linecorp.linecast.apiclient.p7model.ResultContainer<Unit>>
    ) {
        MultiAudioRequests.sendId(request, callback)
    }
}
