/*
 * Wraps id in a MultiAudioIdRequest, sends it through MultiAudioRequests.kickout2 on the IO
 * dispatcher, and passes the outcome as a Result to callback on the main dispatcher. The scope
 * parameter of invoke is not used.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.ApiRequestAwaiter
import com.linecorp.linecast.apiservice.MultiAudioRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiGuestIdRequestCoroutine(
    private val id: String,
    private val callback: (Result<ResultContainer<Unit>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            val value = withContext(Dispatchers.IO) {
                // The lambda hands its request and rx.SingleSubscriber straight to kickout2, with
                // MultiAudioIdRequest(id) as the argument.
                ApiRequestAwaiter.awaitRequestWithArg(
                    { request: MultiAudioIdRequest, callback: rx.SingleSubscriber<ResultContainer<Unit>> ->
                        MultiAudioRequests.kickout2(request, callback)
                    },
                    MultiAudioIdRequest(id)
                )
            }
            // The ResultContainer is passed on as received and is not inspected here.
            Result.success(value)
        } catch (e: Exception) {
            // Request errors reach callback as a failure instead of being thrown out of invoke.
            Result.failure(e)
        }

        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
