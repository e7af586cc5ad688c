/*
 * Adapts PrivateStreamService.loadInvitationList to a function of an id and a SingleSubscriber.
 * FetchAndNotifyLambdaN hands it, with its stored value, to RxAwait.awaitRequestWithArg.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiservice.PrivateStreamService
import com.linecorp.linecast.apiclient.p7model.InvitationListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber

internal object StringCallbackLambdaN : (String, SingleSubscriber<ResultContainer<InvitationListView>>) -> Unit {
    override operator fun invoke(id: String, callback: SingleSubscriber<ResultContainer<InvitationListView>>) {
        PrivateStreamService.loadInvitationList(id, callback)
    }

}
