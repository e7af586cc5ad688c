/*
 * Fetches slot status for one channel id through MultiAudioRequests.getSlotStatus2 on the IO
 * dispatcher, wraps the outcome in a Result and passes it to callback on the main dispatcher. The
 * scope parameter of invoke is not used.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiservice.ApiRequestAwaiter
import com.linecorp.linecast.apiservice.MultiAudioRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiGuestFetchCoroutine(
    private val id: String,
    private val callback: (Result<ResultContainer<SlotStatusView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            val value = withContext(Dispatchers.IO) {
                ApiRequestAwaiter.awaitRequestWithArg(
                    { channelId: String, callback: rx.SingleSubscriber<ResultContainer<SlotStatusView>> ->
                        MultiAudioRequests.getSlotStatus2(channelId, callback)
                    },
                    id
                )
            }
            Result.success(value)
        } catch (e: Exception) {
            Result.failure(e)
        }

        // Runs after the try block, so callback is invoked on the main thread and not on the IO
        // thread that made the request.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
