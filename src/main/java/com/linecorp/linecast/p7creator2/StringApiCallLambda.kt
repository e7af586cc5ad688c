/*
 * Wraps the share URL request for a stream id in a singleton function object, so callers pass this
 * reference instead of building a lambda.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.ShareUrl
import com.linecorp.linecast.apiservice.StreamService

/**
 * Adapts StreamService.getShareUrl2 to the (String, rx.SingleSubscriber<ResultContainer<ShareUrl>>) shape that awaitRequestWithArg takes.
 */
internal object StringApiCallLambda : (String, rx.SingleSubscriber<ResultContainer<ShareUrl>>) -> Unit {
    override fun invoke(streamId: String, callback: rx.SingleSubscriber<ResultContainer<ShareUrl>>) {
        // The subscriber is passed through unchanged.
        StreamService.getShareUrl2(streamId, callback)
    }

}
