/*
 * Loads a StreamerHomeView for one string argument as a suspend function over a CoroutineScope. It
 * awaits the request on IO, wraps either the result or any thrown Exception in a Result, and then
 * invokes the callback on Main.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.StreamerHomeView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.NoArgAwaitCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StringCallCoroutine(
        private val arg: String,
        private val callback: (Result<ResultContainer<StreamerHomeView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val res: Result<ResultContainer<StreamerHomeView>> = try {
            // The request runs inside withContext(Dispatchers.IO), so its suspension never blocks the
            // caller's context.
            val v = withContext(Dispatchers.IO) {
                NoArgAwaitCall.awaitRequestWithArg(StringCallbackLambdaO, arg)
            }
            Result.success(v)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // An Exception from the request reaches the callback as a failure Result instead of
        // propagating to the caller.
        withContext(Dispatchers.Main) {
            callback(res)
        }
    }
}
