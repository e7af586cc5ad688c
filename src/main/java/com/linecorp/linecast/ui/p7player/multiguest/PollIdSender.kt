/*
 * Closes a debate poll by sending a PollIdRequest through DebateRequests.closePoll2 and passes the
 * outcome to a callback. The wait runs on the IO dispatcher, a caught Exception becomes a failed
 * Result, and the callback runs afterwards on the main dispatcher, so it can touch UI state.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.PollIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiservice.DebateRequests
import com.linecorp.linecast.apiservice.RequestAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PollIdSender(
    private val request: PollIdRequest,
    private val callback: (Result<ResultContainer<DebatePollInfoView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    // Runs the request on the IO dispatcher and reports the outcome on the main dispatcher.
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    // This lambda gives closePoll2 the two-argument shape that awaitRequestWithArg
                    // takes, and the stored request is passed as that argument.
                    RequestAwaiter.awaitRequestWithArg(
                        { pollRequest, subscriber -> DebateRequests.closePoll2(pollRequest, subscriber) },
                        request
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            callback.invoke(result)
        }
    }

}
