/*
 * Forwards a PK match ready request and its subscriber to PkService.ready as a two-argument
 * function object.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber

internal object PKMatchReadySender : Function2<Any, SingleSubscriber<ResultContainer<*>>, Unit> {
    override fun invoke(request: Any, callback: SingleSubscriber<ResultContainer<*>>) {
        // The cast throws ClassCastException when request is not a PKMatchReadyRequest.
        PkService.ready(request as PKMatchReadyRequest, callback)
    }
}
