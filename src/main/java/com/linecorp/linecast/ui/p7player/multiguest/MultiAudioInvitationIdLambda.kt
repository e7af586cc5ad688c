/*
 * Adapts MultiAudioRequests.rejectInvitation to the request-plus-SingleSubscriber function that
 * MultiAudioInvitationIdCoroutine2 hands to ApiCallAwaiter.awaitRequestWithArg.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

internal object MultiAudioInvitationIdLambda :
    Function2<MultiAudioInvitationIdRequest, SingleSubscriber<ResultContainer<Unit>>, Unit> {
    override fun invoke(p1: MultiAudioInvitationIdRequest, p2: SingleSubscriber<ResultContainer<Unit>>) {
        // Both arguments pass through unchanged, and the outcome reaches the caller through p2.
        MultiAudioRequests.rejectInvitation(p1, p2)
    }
}
