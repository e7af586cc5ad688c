/*
 * Rx Action2 that loads the current on-air info for a stream ID through OnAirService and hands the
 * result to the given SingleSubscriber.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.OnAirService
import rx.SingleSubscriber
import rx.functions.Action2

internal object StreamSubscribeAction : Action2<String, SingleSubscriber<ResultContainer<OnAirInfoView>>> {
    override fun call(streamId: String, subscriber: SingleSubscriber<ResultContainer<OnAirInfoView>>): Unit =
        OnAirService.loadCurrentInfo(streamId, subscriber)
}
