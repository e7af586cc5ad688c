package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.StreamerService
import rx.g_2

/**
 * This is a stateless singleton; the id and callback are passed straight to getProfile2.
 */
internal object StringCallbackLambdaO : (String, g_2) -> Unit {
    override operator fun invoke(id: String, callback: g_2) {
        StreamerService.getProfile2(id, callback)
    }
}
