/*
 * Sends one request with a string argument through StringSendLambda on the IO dispatcher. It then
 * clears the view model's polling job and passes the Result to the callback on the main
 * dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.CoroutineApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StringApiCall(
    private val viewModel: BroadcastingMainViewModel,
    private val arg: String,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    CoroutineApiClient.awaitRequestWithArg(StringSendLambda, arg)
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            viewModel.clearPollingJob()
        }
        withContext(Dispatchers.Main) { callback.invoke(result) }
    }
}
