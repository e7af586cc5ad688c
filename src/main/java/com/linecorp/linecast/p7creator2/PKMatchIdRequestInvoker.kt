/*
 * Forwards a PKMatchIdRequest and its subscriber unchanged to PkService.rematch2, so that call has
 * the same two-argument function shape as the other request invokers.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.PkService
import rx.SingleSubscriber

internal object PKMatchIdRequestInvoker : ((PKMatchIdRequest, SingleSubscriber<ResultContainer<*>>) -> Unit) {
    override fun invoke(request: PKMatchIdRequest, callback: SingleSubscriber<ResultContainer<*>>) {
        PkService.rematch2(request, callback)
    }
}
