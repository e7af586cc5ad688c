package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.OnAirService

/**
 * Takes two strings, unlike the other adapters here, and passes them to OnAirService.loadViewers
 * in order.
 */
internal object StringPairApiLambda : (String, String, rx.g_2) -> Unit {
    override fun invoke(id: String, streamId: String, callback: rx.g_2) {
        OnAirService.loadViewers(id, streamId, callback)
    }

}
