/*
 * Exposes OnAirService.loadStatus as a singleton function of a stream id and a subscriber, which
 * StringCallbackCoroutine awaits to get an OnAirStatusView.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber
import com.linecorp.linecast.apiservice.OnAirService

internal object StringApiCallbackLambda : (String, SingleSubscriber<ResultContainer<OnAirStatusView>>) -> Unit {
    override fun invoke(streamId: String, callback: SingleSubscriber<ResultContainer<OnAirStatusView>>) {
        OnAirService.loadStatus(streamId, callback)
    }

}
