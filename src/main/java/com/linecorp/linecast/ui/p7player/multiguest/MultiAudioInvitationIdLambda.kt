package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

/**
 * Adapts the reject-invitation call to the two-argument shape that
 * ApiCallAwaiter.awaitRequestWithArg expects.
 */
internal object MultiAudioInvitationIdLambda :
    Function2<MultiAudioInvitationIdRequest, SingleSubscriber<Any?>, Unit> {
    override fun invoke(p1: MultiAudioInvitationIdRequest, p2: SingleSubscriber<Any?>) {
        MultiAudioRequests.rejectInvitation(p1, p2)
    }
}
