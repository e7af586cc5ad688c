package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

/**
 * Passes the channel ID and callback straight to MultiAudioRequests.getInfo4.
 */
internal object F2RAClosure : (String, SingleSubscriber<Any?>) -> Unit {

    override fun invoke(channelId: String, callback: SingleSubscriber<Any?>) {
        MultiAudioRequests.getInfo4(channelId, callback)
    }
}
