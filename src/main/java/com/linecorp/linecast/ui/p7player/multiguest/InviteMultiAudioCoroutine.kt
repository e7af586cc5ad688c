/*
 * Runs the multi-audio invite call off the main thread and passes its outcome to a required
 * callback on the main dispatcher. The call is ApiCallAwaiter.awaitRequestWithArg with
 * InviteMultiAudioLambda and the request, run on Dispatchers.IO.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiservice.ApiCallAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the invite request in the background and hands the outcome to the callback.
internal class InviteMultiAudioCoroutine(
    private val request: InviteMultiAudioRequest,
    private val function: (Result<ResultContainer<MultiAudioInvitationView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An Exception thrown by the IO call is wrapped as Result.failure and does not escape
        // invoke.
        val response: Result<ResultContainer<MultiAudioInvitationView>> = try {
            Result.success(withContext(Dispatchers.IO) {
                ApiCallAwaiter.awaitRequestWithArg(InviteMultiAudioLambda, request)
            })
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback runs on the main thread, whichever thread the IO step finished on.
        withContext(Dispatchers.Main) {
            function(response)
        }
    }
}
