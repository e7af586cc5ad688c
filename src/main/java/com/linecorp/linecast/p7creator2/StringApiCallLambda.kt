package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.StreamService

/**
 * Adapts StreamService.getShareUrl2 to the (String, rx.g_2) shape that awaitRequestWithArg takes.
 */
internal object StringApiCallLambda : (String, rx.g_2) -> Unit {
    override fun invoke(streamId: String, callback: rx.g_2) {
        StreamService.getShareUrl2(streamId, callback)
    }

}
