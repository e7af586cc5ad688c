package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.StreamIdRequest
import com.linecorp.linecast.apiservice.OnAirService
import rx.g_2

internal object StreamIdRequestSender : (
    StreamIdRequest,
    g_2
) -> Unit {
    /**
     * Forwards the request and callback unchanged to OnAirService.endOnAir.
     */
    override fun invoke(streamId: StreamIdRequest, callback: g_2) {
        OnAirService.endOnAir(streamId, callback)
    }
}
