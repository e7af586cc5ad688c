/*
 * Rx Action2 that requests the on-air status of a stream ID through OnAirService.loadStatus and
 * delivers the result to the given SingleSubscriber.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.OnAirService
import rx.SingleSubscriber
import rx.functions.Action2

internal object UnsubscribeAction : Action2<String, SingleSubscriber<ResultContainer<OnAirStatusView>>> {
    override fun call(streamId: String, subscriber: SingleSubscriber<ResultContainer<OnAirStatusView>>): Unit =
        OnAirService.loadStatus(streamId, subscriber)
}
