/*
 * Runs one on-air registration request as a suspendable step. awaitRequestWithArg is called on the
 * IO dispatcher with OnAirRegisterRequestInvoker and the request, and any exception is wrapped
 * into a failed Result. handleResult then receives the outcome on the main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OnAirRegisterCall(
    private val request: OnAirRegisterRequest,
    private val handleResult: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used, and nothing is returned; the outcome reaches the caller only
     * through handleResult.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures of the request are handed to handleResult instead of being thrown
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    RxAwaitKt.awaitRequestWithArg(
                        OnAirRegisterRequestInvoker,
                        request
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }

        withContext(Dispatchers.Main) {
            handleResult(result)
        }
    }
}
