/*
 * Rx Action2 that fetches the current on-air info for a stream ID through
 * MultiAudioRequests.getCurrentInfo2 and delivers the result to the given SingleSubscriber.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber
import rx.functions.Action2

internal object SubscribeAction : Action2<String, SingleSubscriber<ResultContainer<OnAirInfoView>>> {
    override fun call(streamId: String, subscriber: SingleSubscriber<ResultContainer<OnAirInfoView>>): Unit =
        MultiAudioRequests.getCurrentInfo2(streamId, subscriber)
}
