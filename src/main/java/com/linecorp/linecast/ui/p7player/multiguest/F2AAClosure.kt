/*
 * Adapts MultiAudioRequests.acceptInvitation into a stateless singleton function value that takes
 * a request and a subscriber.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.StreamOnAirView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

internal object F2AAClosure : (MultiAudioInvitationIdRequest, SingleSubscriber<ResultContainer<StreamOnAirView>>) -> Unit {

    override fun invoke(
            request: MultiAudioInvitationIdRequest,
            callback: SingleSubscriber<ResultContainer<StreamOnAirView>>
    ) {
        // Both arguments pass through unchanged; invoke returns Unit, so outcomes arrive through
        // the subscriber rather than a return value.
        MultiAudioRequests.acceptInvitation(request, callback)
    }
}
