package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.OnAirService

/**
 * Adapts OnAirService.loadStatus to the (String, rx.g_2) shape that awaitRequestWithArg takes.
 */
internal object StringApiCallbackLambda : (String, rx.g_2) -> Unit {
    override fun invoke(streamId: String, callback: rx.g_2) {
        OnAirService.loadStatus(streamId, callback)
    }

}
