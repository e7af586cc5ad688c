package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Any exception from the request reaches the callback as a failed Result.
internal class FetchAndNotifyLambda(
    private val value: String,
    private val callback: (Result<ResultContainer<GuestStreamDetailView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            // The request is awaited inside the context from Dispatchers.IO, so only the callback
            // invocation runs on Dispatchers.Main.
            Result.success(withContext(Dispatchers.IO) {
                RxAwait.awaitRequestWithArg(StringCallLambda, value)
            })
        } catch (se: Exception) {
            Result.failure(se)
        }
        // The callback is invoked once per run, after the request finishes or throws, never from
        // inside the try.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
