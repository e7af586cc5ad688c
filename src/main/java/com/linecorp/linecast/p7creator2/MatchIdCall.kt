/*
 * Sends one close-match request for the given match id on the IO dispatcher, then reports a
 * success or failure Result to the callback on the main dispatcher. Callers run it as a suspend
 * function inside a coroutine.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.CoroutineApiClient
import com.linecorp.linecast.apiservice.PkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MatchIdCall(
    private val matchId: String,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    CoroutineApiClient.awaitRequestWithArg(
                        { request: PKMatchIdRequest, listener -> PkService.closeMatch2(request, listener) },
                        PKMatchIdRequest(matchId)
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback runs only after the IO work ends, and it always runs on the main
        // dispatcher.
        withContext(Dispatchers.Main) { callback.invoke(result) }
    }
}
