/*
 * Sends a prepared MultiAudioIdRequest through mute2 as a suspend function of a coroutine scope. A
 * lambda adapts mute2 to the (request, SingleSubscriber) form that awaitRequestWithArg takes, and
 * the call is awaited on the IO dispatcher. The outcome, or any Exception, is wrapped in a Result
 * and handed to onResult on the main dispatcher.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rx.SingleSubscriber

internal class MultiAudioIdSendCoroutine(
        private val request: MultiAudioIdRequest,
        private val onResult: (Result<ResultContainer<Unit>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        val result: Result<ResultContainer<Unit>> = try {
            val response = withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequestWithArg(
                        {
                            // The lambda's request parameter shadows the property of the same
                            // name, so mute2 receives whatever value the lambda is called with.
                            request: MultiAudioIdRequest, callback: SingleSubscriber<ResultContainer<Unit>> ->
                            MultiAudioRequests.mute2(request, callback)
                        },
                        request
                )
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // This runs after the try block, so an exception thrown inside onResult is not turned into
        // a failure Result.
        withContext(Dispatchers.Main) { onResult(result) }
    }

}
