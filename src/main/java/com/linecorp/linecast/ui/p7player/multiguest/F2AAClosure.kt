package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.g_2

/**
 * Adapts the accept-invitation request into a function value, passing the request and callback
 * through unchanged.
 */
internal object F2AAClosure : (MultiAudioInvitationIdRequest, g_2) -> Unit {

    override fun invoke(
            request: MultiAudioInvitationIdRequest,
            callback: g_2
    ) {
        MultiAudioRequests.acceptInvitation(request, callback)
    }
}
