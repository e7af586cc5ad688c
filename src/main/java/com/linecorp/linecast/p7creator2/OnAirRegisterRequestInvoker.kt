/*
 * Adapts OnAirService.register to the two-argument function shape that awaitRequestWithArg
 * accepts, passing the request and subscriber on unchanged. OnAirRegisterCall passes this object
 * as its invoker.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest
import com.linecorp.linecast.apiservice.OnAirService
import rx.SingleSubscriber
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView

internal object OnAirRegisterRequestInvoker : ((OnAirRegisterRequest, SingleSubscriber<ResultContainer<StreamOnAirView>>) -> Unit) {
    override fun invoke(request: OnAirRegisterRequest, callback: SingleSubscriber<ResultContainer<StreamOnAirView>>) {
        OnAirService.register(request, callback)
    }
}
