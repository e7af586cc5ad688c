/*
 * Changes a debate's best speaker and reports the outcome to an optional callback. The request
 * runs on Dispatchers.IO and is awaited through RxAwaitKt. Its result, or any caught exception, is
 * wrapped in a Result and then delivered on Dispatchers.Main.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.DebateBestSpeakerRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.DebateRequests
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DebateBestSpeakerCoroutine(
    private val debateId: Long,
    private val speakerMid: String?,
    private val callback: ((Result<ResultContainer<Unit>>) -> Unit)?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            withContext(Dispatchers.IO) {
                // The request is built from the stored id and mid at call time, inside the Dispatchers.IO
                // block.
                val request = DebateBestSpeakerRequest(debateId, speakerMid)
                RxAwaitKt.awaitRequestWithArg<DebateBestSpeakerRequest, ResultContainer<Unit>>({ r, o ->
                    DebateRequests.changeBestSpeaker2(r, o)
                }, request)
            }.let { Result.success(it) }
        } catch (exception: Exception) {
            // Any Exception from the request or the await becomes a failure Result rather than
            // propagating, so the callback still runs.
            Result.failure<ResultContainer<Unit>>(exception)
        }

        // deliver the result to the callback, if any
        withContext(Dispatchers.Main) {
            // With a null callback the Result is dropped, but the switch to Dispatchers.Main still
            // happens.
            callback?.invoke(result)
        }
    }
}
