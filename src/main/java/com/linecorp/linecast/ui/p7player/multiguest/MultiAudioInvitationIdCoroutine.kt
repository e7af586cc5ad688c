package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiAudioInvitationIdCoroutine(
    private val request: MultiAudioInvitationIdRequest,
    private val callback: (Result<ResultContainer<StreamOnAirView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * The callback always gets exactly one Result, either success or failure, and it is invoked
     * under Dispatchers.Main whatever context the request ran in.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequestWithArg<MultiAudioInvitationIdRequest, ResultContainer<StreamOnAirView>>({ r, o ->
                    MultiAudioRequests.acceptInvitation(r, o)
                }, request)
            }.let { Result.success(it) }
        } catch (exception: Exception) {
            // Any Exception from the request becomes a failure value instead of propagating, so
            // the callback below still runs.
            Result.failure<ResultContainer<StreamOnAirView>>(exception)
        }

        // deliver the result to the callback
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
