package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ay
import kotlinx.coroutines.withContext

// Any exception from the request reaches the callback as a failed Result.
internal class FetchAndNotifyLambda(
    private val value: String,
    private val callback: (Result<ResultContainer>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            // The request is awaited inside the context from ay.c(), so only the callback
            // invocation runs on the context from ay.b().
            Result.success(withContext(ay.c()) {
                RxAwaitKt.awaitRequestWithArg(StringCallLambda, value)
            })
        } catch (se: Exception) {
            Result.failure(se)
        }
        // The callback is invoked once per run, after the request finishes or throws, never from
        // inside the try.
        withContext(ay.b()) {
            callback(result)
        }
    }
}
