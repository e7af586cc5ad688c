/*
 * Runs one PK match ready request as a suspendable step. awaitRequestWithArg is called on the IO
 * dispatcher with PKMatchReadySender and the request, any exception becomes a failed Result, and
 * handleResult then gets the outcome on the main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PKMatchReadyCall(
    private val request: PKMatchReadyRequest,
    private val handleResult: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures of the request are handed to handleResult instead of being thrown
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    RxAwaitKt.awaitRequestWithArg(
                        PKMatchReadySender,
                        request
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }

        // The switch to Main comes after the try block, so handleResult is called once per invoke
        // whether or not the request failed.
        withContext(Dispatchers.Main) {
            handleResult(result)
        }
    }
}
