package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.g_2

/**
 * Passes the channel ID and callback straight to MultiAudioRequests.getInfo4.
 */
internal object F2RAClosure : (String, g_2) -> Unit {

    override fun invoke(channelId: String, callback: g_2) {
        MultiAudioRequests.getInfo4(channelId, callback)
    }
}
