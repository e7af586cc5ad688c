/*
 * Runs one invitation request as a suspending step. The service call runs on the IO dispatcher,
 * and its container or any thrown Exception is wrapped in a Result. Only after that does the
 * callback run on the main dispatcher, once per invocation.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.InvitationResultView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest
import com.linecorp.linecast.apiservice.PrivateStreamService
import com.linecorp.linecast.apiservice.RxAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the invitation on the IO dispatcher and hands the outcome to [callback] on the main dispatcher.
 */
internal class SendInvitationCoroutine(
    private val request: SendInvitationRequest,
    private val callback: (Result<ResultContainer<InvitationResultView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Exceptions from the request become Result.failure, so the callback receives failures as
        // values instead of having them propagate to the caller.
        val response: Result<ResultContainer<InvitationResultView>> = try {
            val container: ResultContainer<InvitationResultView> = withContext(Dispatchers.IO) {
                RxAwait.awaitRequestWithArg(
                    { invitationRequest, subscriber -> PrivateStreamService.sendInvitation(invitationRequest, subscriber) },
                    request
                )
            }
            Result.success(container)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback sits outside the try, so an exception it throws is not wrapped in a Result
        // and reaches the caller.
        withContext(Dispatchers.Main) {
            callback(response)
        }
    }
}
