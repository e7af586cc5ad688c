package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.g_2

/**
 * Adapts invite2 to the two-argument shape that ApiCallAwaiter.awaitRequestWithArg expects.
 */
internal object InviteMultiAudioLambda :
    Function2<InviteMultiAudioRequest, g_2, Unit> {
    override fun invoke(p1: InviteMultiAudioRequest, p2: g_2) {
        MultiAudioRequests.invite2(p1, p2)
    }
}
