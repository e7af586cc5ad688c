/*
 * Fetches recommended debate subjects, which need no request argument, and reports them to a
 * callback. The call is awaited on the IO dispatcher, a caught Exception becomes a failed Result,
 * and the callback is then invoked on the main dispatcher.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.RecommendSubjectView
import com.linecorp.linecast.apiservice.DebateRequests
import com.linecorp.linecast.apiservice.RequestAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VoidCallSender(
    private val callback: (Result<ResultContainer<RecommendSubjectView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    // Runs the request on the IO dispatcher and reports the outcome on the main dispatcher.
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    // This sender has no request object, so awaitRequest gets a lambda that takes
                    // only the subscriber.
                    RequestAwaiter.awaitRequest { subscriber -> DebateRequests.getRecommendSubjects2(subscriber) }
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
