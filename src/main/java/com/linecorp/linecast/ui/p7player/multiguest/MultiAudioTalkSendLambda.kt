package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.g_2

/**
 * Sends a talk request through the multi-audio API.
 */
internal object MultiAudioTalkSendLambda : (MultiAudioTalkRequest, g_2) -> Unit {
    /**
     * The callback is passed through as given. This object holds no state, so the single instance
     * serves every call.
     */
    override fun invoke(request: MultiAudioTalkRequest, callback: g_2) {
        MultiAudioRequests.changeTalkType2(request, callback)
    }
}
