/*
 * Runs one poll-send call off the main thread and delivers its outcome on the main dispatcher. The
 * call is ApiCallAwaiter.awaitRequestWithArg with DebatePollSendAction and the stored request, run
 * on Dispatchers.IO. An Exception it throws becomes a failed Result, so the callback gets success
 * or failure instead of a throw.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.DebatePollRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiservice.ApiCallAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the poll request in the background and hands the outcome to the callback, if one is set.
class DebatePollSubmitCoroutine(
    private val request: DebatePollRequest,
    private val function: ((Result<ResultContainer<DebatePollInfoView>>) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val response: Result<ResultContainer<DebatePollInfoView>> = try {
            Result.success(withContext(Dispatchers.IO) {
                ApiCallAwaiter.awaitRequestWithArg(DebatePollSendAction, request)
            })
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            // With a null callback the request is still sent, but its result is dropped.
            function?.invoke(response)
        }
    }
}
