/*
 * Runs one multi-audio invitation call off the main thread and gives its outcome to a callback on
 * the main dispatcher. MultiAudioInvitationIdLambda and the request go to
 * ApiCallAwaiter.awaitRequestWithArg on Dispatchers.IO. The response has no payload beyond its
 * ResultContainer wrapper, hence the Unit type.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.ApiCallAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the invitation request in the background and hands the outcome to the callback.
internal class MultiAudioInvitationIdCoroutine2(
    private val request: MultiAudioInvitationIdRequest,
    private val function: (Result<ResultContainer<Unit>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val response: Result<ResultContainer<Unit>> = try {
            Result.success(withContext(Dispatchers.IO) {
                ApiCallAwaiter.awaitRequestWithArg(MultiAudioInvitationIdLambda, request)
            })
        } catch (e: Exception) {
            // Exceptions from the IO call end here as a failed Result.
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            function(response)
        }
    }
}
