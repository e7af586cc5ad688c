package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest
import com.linecorp.linecast.apiservice.StreamAdminService

/**
 * Adapts StreamAdminService.register2 to the two-argument function shape expected by
 * awaitRequestWithArg.
 */
internal object StreamAdminRequestInvoker : ((StreamAdminRequest, rx.g_2) -> Unit) {
    override fun invoke(request: StreamAdminRequest, callback: rx.g_2) {
        StreamAdminService.register2(request, callback)
    }
}
