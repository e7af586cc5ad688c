package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.GuestStreamService
import rx.g_2

/**
 * This is a stateless singleton; the id and callback are passed straight to fetchPlayInfo.
 */
internal object StringCallbackLambda : (String, g_2) -> Unit {
    override operator fun invoke(id: String, callback: g_2) {
        GuestStreamService.fetchPlayInfo(id, callback)
    }

}
