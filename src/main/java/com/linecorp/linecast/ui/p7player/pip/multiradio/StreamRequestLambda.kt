/*
 * Adapts a stream id and a single-value subscriber into a call that loads the stream's current
 * mini-player info through OnAirService.
 */
package com.linecorp.linecast.ui.p7player.pip.multiradio

import com.linecorp.linecast.apiclient.p7model.PlayInfoView
import com.linecorp.linecast.apiservice.OnAirService

import rx.SingleSubscriber

internal object StreamRequestLambda : (String, SingleSubscriber<PlayInfoView>) -> Unit {
    override fun invoke(streamId: String, observer: SingleSubscriber<PlayInfoView>) {
        OnAirService.loadPipCurrentInfo(streamId, observer)
    }
}
