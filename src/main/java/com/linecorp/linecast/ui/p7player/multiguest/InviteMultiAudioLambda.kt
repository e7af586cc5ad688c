/*
 * Adapts MultiAudioRequests.invite2 to a two-argument function of request and SingleSubscriber.
 * InviteMultiAudioCoroutine passes it to ApiCallAwaiter.awaitRequestWithArg in that shape.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

internal object InviteMultiAudioLambda :
    Function2<InviteMultiAudioRequest, SingleSubscriber<ResultContainer<MultiAudioInvitationView>>, Unit> {
    override fun invoke(p1: InviteMultiAudioRequest, p2: SingleSubscriber<ResultContainer<MultiAudioInvitationView>>) {
        // Both arguments pass through unchanged, and the result comes back through p2.
        MultiAudioRequests.invite2(p1, p2)
    }
}
