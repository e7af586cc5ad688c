/*
 * A single stateless object forwards each StreamAdminRequest and its subscriber to
 * StreamAdminService.register. StreamAdminCall builds the request from its videoId and type and
 * passes this object as its invoker.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest
import com.linecorp.linecast.apiservice.StreamAdminService
import rx.SingleSubscriber

/**
 * Adapts StreamAdminService.register to the two-argument function shape expected by
 * awaitRequestWithArg.
 */
internal object StreamAdminRequestInvoker : ((StreamAdminRequest, SingleSubscriber<ResultContainer<*>>) -> Unit) {
    override fun invoke(request: StreamAdminRequest, callback: SingleSubscriber<ResultContainer<*>>) {
        StreamAdminService.register(request, callback)
    }
}
