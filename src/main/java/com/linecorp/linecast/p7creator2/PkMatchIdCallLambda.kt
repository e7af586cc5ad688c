/*
 * Runs the PK match id request on the IO dispatcher, wraps its outcome or any thrown Exception in
 * a Result, then delivers that Result to the callback on the main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.GuestStreamService2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requests the PK match id and hands the success or failure to [callback].
 */
internal class PkMatchIdCallLambda(
    private val matchId: String?,
    private val callback: (Result<ResultContainer<*>>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    GuestStreamService2.awaitRequestWithArg(PKMatchIdRequestInvoker, PKMatchIdRequest(matchId))
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback gets both outcomes, so it must check isSuccess before reading the value.
        withContext(Dispatchers.Main) { callback(result) }
    }
}
