package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.GuestStreamService

/**
 * Passes value and callback unchanged to GuestStreamService.fetchInfo.
 */
internal object StringCallLambda : (String, rx.g_2) -> Unit {
    override fun invoke(value: String, callback: rx.g_2) {
        GuestStreamService.fetchInfo(value, callback)
    }
}
