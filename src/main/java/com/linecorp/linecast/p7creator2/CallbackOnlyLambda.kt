package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.PkService
import rx.g_2

/**
 * This is a stateless singleton, so one instance is shared by every request.
 */
internal object CallbackOnlyLambda : (g_2) -> Unit {
    override operator fun invoke(callback: g_2) {
        PkService.loadRequestInfo(callback)
    }

}
