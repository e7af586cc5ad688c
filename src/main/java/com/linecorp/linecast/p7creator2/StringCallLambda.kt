/*
 * Wraps GuestStreamService.fetchInfo as a function value, so it can be passed wherever a (String,
 * SingleSubscriber) -> Unit is expected.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.GuestStreamService

internal object StringCallLambda : (String, rx.SingleSubscriber<ResultContainer<GuestStreamDetailView>>) -> Unit {
    override fun invoke(value: String, callback: rx.SingleSubscriber<ResultContainer<GuestStreamDetailView>>) {
        GuestStreamService.fetchInfo(value, callback)
    }
}
