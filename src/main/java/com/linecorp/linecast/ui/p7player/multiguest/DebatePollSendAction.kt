package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.DebatePollRequest
import com.linecorp.linecast.apiservice.DebateRequests
import rx.g_2

/**
 * Stateless singleton; reuse it freely, and the callback receives the registerPoll2 result.
 */
internal object DebatePollSendAction : (DebatePollRequest, g_2) -> Unit {

    override fun invoke(request: DebatePollRequest, callback: g_2) {
        DebateRequests.registerPoll2(request, callback)
    }
}
