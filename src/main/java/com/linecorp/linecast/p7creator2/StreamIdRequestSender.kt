/*
 * Wraps the on-air end service call as a plain function value that takes a stream-id request and a
 * single subscriber, so it can be passed wherever such a two-argument request function is
 * expected.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest
import com.linecorp.linecast.apiservice.OnAirService
import rx.SingleSubscriber

internal object StreamIdRequestSender : (
    StreamIdRequest,
    SingleSubscriber<ResultContainer<OnAirEndedInfo>>
) -> Unit {
    override fun invoke(streamId: StreamIdRequest, callback: SingleSubscriber<ResultContainer<OnAirEndedInfo>>) {
        OnAirService.endOnAir(streamId, callback)
    }
}
