/*
 * Adapts GuestStreamService.fetchPlayInfo to a function of an id and a SingleSubscriber. As an
 * object, one stateless instance serves every call, and the id is passed on unchanged.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.GuestStreamService
import rx.SingleSubscriber

internal object StringCallbackLambda : (String, SingleSubscriber<ResultContainer<GuestStreamPlayInfoView>>) -> Unit {
    override operator fun invoke(id: String, callback: SingleSubscriber<ResultContainer<GuestStreamPlayInfoView>>) {
        GuestStreamService.fetchPlayInfo(id, callback)
    }

}
