/*
 * Joins a multi-audio slot by sending request through MultiAudioRequests.joinMultiAudio on the IO
 * dispatcher, then passes the StreamOnAirView outcome as a Result to callback on the main
 * dispatcher. The finally block clears viewModel's invitation job before the main-dispatcher
 * switch, so by the time callback runs the job is already cleared.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioSlotRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView
import com.linecorp.linecast.apiservice.ApiRequestAwaiter
import com.linecorp.linecast.apiservice.MultiAudioRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiGuestSlotRequestCoroutine(
    private val viewModel: MultiAudioViewModel,
    private val request: MultiAudioSlotRequest,
    private val callback: (Result<ResultContainer<StreamOnAirView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            val value = withContext(Dispatchers.IO) {
                // The lambda's request parameter shadows the field; the field is the value passed
                // as the argument.
                ApiRequestAwaiter.awaitRequestWithArg(
                    { request: MultiAudioSlotRequest, callback: rx.SingleSubscriber<ResultContainer<StreamOnAirView>> ->
                        MultiAudioRequests.joinMultiAudio(request, callback)
                    },
                    request
                )
            }
            Result.success(value)
        } catch (e: Exception) {
            // Errors go to callback as a failure rather than being thrown out of invoke.
            Result.failure(e)
        } finally {
            // Runs whether the request succeeded, failed or was aborted
            viewModel.clearInvitationJob()
        }

        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
