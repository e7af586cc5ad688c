package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiservice.PkService

/**
 * Adapts PkService.rematch2 to the request-plus-callback function shape used for awaited requests.
 */
internal object PKMatchIdRequestInvoker : ((PKMatchIdRequest, rx.g_2) -> Unit) {
    override fun invoke(request: PKMatchIdRequest, callback: rx.g_2) {
        PkService.rematch2(request, callback)
    }
}
