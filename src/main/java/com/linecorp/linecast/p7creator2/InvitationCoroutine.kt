/*
 * Runs the guest-stream cancelInvitation call for one master and guest pair on the IO dispatcher.
 * It wraps the response or any thrown exception in a Result and hands it to the callback on the
 * Main dispatcher. The scope argument is not used.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.ApiCoroutineCaller
import com.linecorp.linecast.apiservice.GuestStreamService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the invitation request in the background and hands its outcome to the callback.
internal class InvitationCoroutine(
    private val masterId: String,
    private val guestId: String,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from the IO block becomes Result.failure, so the callback runs for both
        // success and failure.
        val result: Result<ResultContainer<*>> = try {
            Result.success(withContext(Dispatchers.IO) {
                ApiCoroutineCaller.awaitRequestWithArg(
                    GuestStreamService::cancelInvitation,
                    InvitationMasterRequest(masterId, guestId)
                )
            })
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback runs only after the IO work has finished.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
