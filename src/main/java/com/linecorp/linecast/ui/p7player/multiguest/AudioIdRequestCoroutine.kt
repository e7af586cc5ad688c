/*
 * Sends one leave3 call for a single audio id as a suspend function of a coroutine scope, so a
 * caller can pass it as a value wherever a suspend (CoroutineScope) -> Unit block is accepted. The
 * call is awaited on the IO dispatcher, and any Exception becomes a failed Result. onResult then
 * receives that Result on the main dispatcher.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AudioIdRequestCoroutine(
    private val audioId: String,
    private val onResult: (Result<ResultContainer<Unit>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    // Runs the request on the IO dispatcher and reports the outcome on the main dispatcher.
    override suspend fun invoke(scope: CoroutineScope) {
        // Any Exception thrown while awaiting the call is turned into a failed Result, so the
        // caller sees errors only through onResult.
        val result: Result<ResultContainer<Unit>> = try {
            val response = withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequestWithArg(MultiAudioRequests::leave3, MultiAudioIdRequest(audioId))
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) { onResult(result) }
    }
}
