package com.linecorp.linecast.ui.p7player.pip.multiradio

import com.linecorp.linecast.apiclient.p7model.PlayInfoView
import com.linecorp.linecast.apiservice.OnAirService

import rx.g_2

/**
 * Adapts the pip info loader to a function type so callers can request current stream info by id.
 */
internal object StreamRequestLambda : (String, g_2<PlayInfoView>) -> Unit {
    override fun invoke(streamId: String, observer: g_2<PlayInfoView>) {
        OnAirService.loadPipCurrentInfo(streamId, observer)
    }
}
