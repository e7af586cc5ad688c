package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest
import com.linecorp.linecast.apiservice.OnAirService

/**
 * Adapts OnAirService.register4 to the request-plus-callback shape that awaitRequestWithArg calls.
 */
internal object OnAirRegisterRequestInvoker : ((OnAirRegisterRequest, rx.g_2) -> Unit) {
    override fun invoke(request: OnAirRegisterRequest, callback: rx.g_2) {
        OnAirService.register4(request, callback)
    }
}
