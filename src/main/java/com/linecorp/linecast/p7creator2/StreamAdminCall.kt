package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a StreamAdminRequest from videoId and type at call time, so each invoke sends a fresh
 * request object.
 */
internal class StreamAdminCall(
    private val videoId: String,
    private val type: String,
    private val handleResult: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures of the request are handed to handleResult instead of being thrown
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    // Suspends until the callback-based request completes. Only Exception
                    // subclasses are caught, so Errors still propagate past handleResult.
                    RxAwaitKt.awaitRequestWithArg(
                        StreamAdminRequestInvoker,
                        StreamAdminRequest(videoId, type)
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }

        // Switching back to the main dispatcher happens after the result is captured, so
        // handleResult runs exactly once per invoke.
        withContext(Dispatchers.Main) {
            handleResult(result)
        }
    }
}
