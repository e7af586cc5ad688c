package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest
import com.linecorp.linecast.apiservice.PkService
import rx.g_2

internal object PKMatchReadySender : Function2<Any, g_2, Unit> {
    /**
     * The cast throws ClassCastException when request is not a PKMatchReadyRequest.
     */
    override fun invoke(request: Any, callback: g_2) {
        PkService.ready2(request as PKMatchReadyRequest, callback)
    }
}
