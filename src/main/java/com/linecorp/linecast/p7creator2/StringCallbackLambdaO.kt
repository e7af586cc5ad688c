/*
 * Adapts StreamerService.getProfile2 to a function of an id and a SingleSubscriber, so a holder of
 * this object can request a StreamerHomeView result for any id.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView
import com.linecorp.linecast.apiservice.StreamerService
import rx.SingleSubscriber

internal object StringCallbackLambdaO : (String, SingleSubscriber<ResultContainer<StreamerHomeView>>) -> Unit {
    override operator fun invoke(id: String, callback: SingleSubscriber<ResultContainer<StreamerHomeView>>) {
        StreamerService.getProfile2(id, callback)
    }
}
