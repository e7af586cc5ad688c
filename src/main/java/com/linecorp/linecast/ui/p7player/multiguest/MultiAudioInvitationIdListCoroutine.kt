package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiAudioInvitationIdListCoroutine(
    private val request: MultiAudioInvitationIdListRequest,
    private val callback: (Result<ResultContainer<Unit>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * The request runs under Dispatchers.IO. The callback is then invoked once under Dispatchers.Main with either
     * the response or the caught exception.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequestWithArg<MultiAudioInvitationIdListRequest, ResultContainer<Unit>>({ r, o ->
                    MultiAudioRequests.cancelInvitation(r, o)
                }, request)
            }.let { Result.success(it) }
        } catch (exception: Exception) {
            // Failures are wrapped rather than rethrown, so callers see errors only through the
            // callback and never from invoke itself.
            Result.failure<ResultContainer<Unit>>(exception)
        }

        // deliver the result to the callback
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
