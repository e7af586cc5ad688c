package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ay
import kotlinx.coroutines.withContext

// Any exception from the request reaches the callback as a failed Result.
internal class FetchAndNotifyLambdaN(
    private val value: String,
    private val callback: (Result<ResultContainer>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            // The request is awaited inside the context from ay.c(); a thrown exception is caught
            // here rather than escaping invoke.
            Result.success(withContext(ay.c()) {
                RxAwaitKt.awaitRequestWithArg(StringCallbackLambdaN, value)
            })
        } catch (se: Exception) {
            Result.failure(se)
        }
        // The callback runs on the context from ay.b() exactly once, with either the awaited
        // ResultContainer or the caught exception.
        withContext(ay.b()) {
            callback(result)
        }
    }
}
