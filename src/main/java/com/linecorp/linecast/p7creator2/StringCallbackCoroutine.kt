/*
 * Awaits the on-air status for a stream id through StringApiCallbackLambda on the IO dispatcher.
 * It captures either the OnAirStatusView container or the thrown Exception as a Result and
 * delivers it on the Main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.NoArgAwaitCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StringCallbackCoroutine(
        private val arg: String,
        private val callback: (Result<ResultContainer<OnAirStatusView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val res: Result<ResultContainer<OnAirStatusView>> = try {
            val v = withContext(Dispatchers.IO) {
                // The await runs on IO, so the caller's dispatcher is not held while the request
                // is pending.
                NoArgAwaitCall.awaitRequestWithArg(StringApiCallbackLambda, arg)
            }
            Result.success(v)
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            callback(res)
        }
    }
}
