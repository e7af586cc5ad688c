package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.NoArgAwaitCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ay
import kotlinx.coroutines.withContext

/**
 * Runs one string-keyed request off the calling context and hands the outcome, success or
 * exception, to the callback instead of throwing it.
 */
internal class StringCallCoroutine(
        private val arg: String,
        private val callback: (Result<ResultContainer>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val res: Result<ResultContainer> = try {
            // The request runs inside withContext(ay.c()), so its suspension never blocks the
            // caller's context.
            val v = withContext(ay.c()) {
                NoArgAwaitCall.awaitRequestWithArg(StringCallbackLambdaO, arg)
            }
            Result.success(v)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback is always invoked, exactly once, under ay.b(), after the request has
        // finished or failed.
        withContext(ay.b()) {
            callback(res)
        }
    }
}
