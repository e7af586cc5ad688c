/*
 * Ends an on-air stream by passing a StreamIdRequest built from streamId to OnAirService.endOnAir
 * on the IO dispatcher, keeping the returned value or any thrown Exception as a Result. That
 * Result is then delivered to onResult on the main dispatcher, and the scope parameter goes
 * unused.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo
import rx.SingleSubscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a [StreamIdRequest] on the IO dispatcher and hands the outcome to [onResult] on the main dispatcher.
 */
internal class StreamIdRequestCoroutine(
    private val streamId: String,
    private val onResult: (Result<ResultContainer<OnAirEndedInfo>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<OnAirEndedInfo>> = try {
            Result.success(withContext(Dispatchers.IO) {
                // The lambda forwards its request and subscriber to endOnAir, while the request
                // object itself is built fresh on each invoke and given as the second argument.
                RxAwait.awaitRequestWithArg(
                    { request: StreamIdRequest, callback: SingleSubscriber<ResultContainer<OnAirEndedInfo>> -> OnAirService.endOnAir(request, callback) },
                    StreamIdRequest(streamId)
                )
            })
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        // Delivery sits outside the try, so a throw from onResult propagates to the caller instead
        // of becoming a failure.
        withContext(Dispatchers.Main) { onResult(result) }
    }
}
