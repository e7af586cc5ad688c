package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.InvitationListView
import com.linecorp.linecast.apiservice.RxAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Any exception from the request reaches the callback as a failed Result.
internal class FetchAndNotifyLambdaN(
    private val value: String,
    private val callback: (Result<ResultContainer<InvitationListView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            // The request is awaited inside Dispatchers.IO; a thrown exception is caught
            // here rather than escaping invoke.
            Result.success(withContext(Dispatchers.IO) {
                RxAwait.awaitRequestWithArg(StringCallbackLambdaN, value)
            })
        } catch (se: Exception) {
            Result.failure(se)
        }
        // The callback runs on Dispatchers.Main exactly once, with either the awaited
        // ResultContainer or the caught exception.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
