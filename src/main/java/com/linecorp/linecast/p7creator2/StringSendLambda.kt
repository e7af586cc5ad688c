/*
 * Wraps OnAirService.checkNgWords in a stateless singleton function object that fits any (String,
 * SingleSubscriber) -> Unit parameter.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.OnAirService

internal object StringSendLambda : (String, rx.SingleSubscriber<ResultContainer<*>>) -> Unit {
    override fun invoke(p1: String, p2: rx.SingleSubscriber<ResultContainer<*>>) {
        // Both arguments go to checkNgWords unchanged.
        OnAirService.checkNgWords(p1, p2)
    }
}
