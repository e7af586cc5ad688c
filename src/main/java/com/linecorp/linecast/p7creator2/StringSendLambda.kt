package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.OnAirService

internal object StringSendLambda : (String, rx.g_2) -> Unit {
    override fun invoke(p1: String, p2: rx.g_2) {
        // Both arguments go to checkNgWords2 unchanged.
        OnAirService.checkNgWords2(p1, p2)
    }
}
