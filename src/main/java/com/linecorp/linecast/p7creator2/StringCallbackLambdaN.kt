package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.PrivateStreamService
import rx.g_2

/**
 * This is a stateless singleton; the id and callback are passed straight to loadInvitationList.
 */
internal object StringCallbackLambdaN : (String, g_2) -> Unit {
    override operator fun invoke(id: String, callback: g_2) {
        PrivateStreamService.loadInvitationList(id, callback)
    }

}
