/*
 * Sends a multi-audio talk request as a suspend function that is called with a coroutine scope.
 * The request is awaited through RequestAwaiter on the IO dispatcher, a thrown Exception becomes a
 * failed Result, and the outcome then goes to the optional callback on the main dispatcher.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiservice.RequestAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiAudioTalkSender(
    private val request: MultiAudioTalkRequest,
    private val callback: ((Result<ResultContainer<MultiAudioTalkInfoView>>) -> Unit)?
) : suspend (CoroutineScope) -> Unit {

    // Runs the request on the IO dispatcher and reports the outcome on the main dispatcher.
    override suspend fun invoke(scope: CoroutineScope) {
        // Only Exception subclasses are caught, so an Error propagates and the callback is not
        // reached.
        val result = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    RequestAwaiter.awaitRequestWithArg(MultiAudioTalkSendLambda, request)
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            // With a null callback the request still runs and its result is dropped.
            callback?.invoke(result)
        }
    }

}
