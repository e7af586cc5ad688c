/*
 * Adapts OnAirService.loadViewers to a three-argument function type that takes an id, a nullable
 * stream id and a subscriber for a paginated RankingStreamerView list.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber
import com.linecorp.linecast.apiservice.OnAirService

internal object StringPairApiLambda : (String, String?, SingleSubscriber<ResultContainer<PaginationContainer<RankingStreamerView>>>) -> Unit {
    override fun invoke(id: String, streamId: String?, callback: SingleSubscriber<ResultContainer<PaginationContainer<RankingStreamerView>>>) {
        // A null streamId is forwarded as it is.
        OnAirService.loadViewers(id, streamId, callback)
    }

}
