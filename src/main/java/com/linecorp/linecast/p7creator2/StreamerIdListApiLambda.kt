/*
 * Adapts StreamerService.getStreamerListByIds2 to a plain two-argument function type, so
 * StreamerIdListCoroutine can hand it to RxAwait.awaitRequestWithArg.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerIdList
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiservice.StreamerService

internal object StreamerIdListApiLambda : (StreamerIdList, rx.SingleSubscriber<ResultContainer<HashMap<String, StreamerView>>>) -> Unit {
    override fun invoke(streamerIdList: StreamerIdList, callback: rx.SingleSubscriber<ResultContainer<HashMap<String, StreamerView>>>) {
        // invoke returns Unit, so any response or error has to reach the caller through the
        // subscriber.
        StreamerService.getStreamerListByIds2(streamerIdList, callback)
    }

}
