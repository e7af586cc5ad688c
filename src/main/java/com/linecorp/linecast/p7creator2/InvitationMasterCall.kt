/*
 * Sends one end-guest-stream request built from the two ids on the IO dispatcher, then hands the
 * outcome to the callback on the main dispatcher. Callers run the class as a suspend function
 * inside a coroutine.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.CoroutineApiClient
import com.linecorp.linecast.apiservice.GuestStreamService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InvitationMasterCall(
    private val firstId: String,
    private val secondId: String,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An exception from the request becomes a failure Result instead of escaping, so the
        // callback runs for both success and error.
        val result: Result<ResultContainer<*>> = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    CoroutineApiClient.awaitRequestWithArg(
                        { request: InvitationMasterRequest, listener -> GuestStreamService.endGuestStream(request, listener) },
                        InvitationMasterRequest(firstId, secondId)
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) { callback.invoke(result) }
    }
}
