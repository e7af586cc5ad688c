/*
 * Forwards a channel id and a SingleSubscriber to MultiAudioRequests.getInfo4 as a reusable
 * function object, which fetchMultiAudioInfo passes to RxAwait.awaitRequestWithArg.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

internal object F2RAClosure : (String, SingleSubscriber<ResultContainer<MultiAudioInfoView>>) -> Unit {

    override fun invoke(channelId: String, callback: SingleSubscriber<ResultContainer<MultiAudioInfoView>>) {
        MultiAudioRequests.getInfo4(channelId, callback)
    }
}
