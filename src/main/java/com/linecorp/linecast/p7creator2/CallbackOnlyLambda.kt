/*
 * Adapts PkService.loadRequestInfo to a function that takes a SingleSubscriber, so
 * CallbackOnlyCoroutine can pass it to awaitRequest and get its PKInvitationView result.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.apiclient.p7model.PKInvitationView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber

internal object CallbackOnlyLambda : (SingleSubscriber<ResultContainer<PKInvitationView>>) -> Unit {
    override operator fun invoke(callback: SingleSubscriber<ResultContainer<PKInvitationView>>) {
        PkService.loadRequestInfo(callback)
    }

}
