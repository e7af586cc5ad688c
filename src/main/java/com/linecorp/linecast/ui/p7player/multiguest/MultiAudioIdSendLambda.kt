package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests

/**
 * Stateless function object that forwards an id request and its rx.g_2 callback to sendId.
 */
internal object MultiAudioIdSendLambda : (MultiAudioIdRequest, rx.g_2) -> kotlin.Unit {
    override fun invoke(
        request: MultiAudioIdRequest,
        callback: rx.g_2
    ) {
        MultiAudioRequests.sendId(request, callback)
    }
}
