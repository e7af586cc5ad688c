/*
 * Locks or unlocks one multi-audio slot and reports the ResultContainer<SlotStatusView> the call
 * yields. The lock flag is fixed at construction and read inside the lambda given to
 * awaitRequestWithArg, where it picks lockSlot or unlockSlot. As a result, every invocation of one
 * instance makes the same kind of call. The call is awaited on the IO dispatcher. Success or any
 * Exception becomes a Result that onResult receives on the main dispatcher.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioSlotRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rx.SingleSubscriber

/**
 * For example, with lock = false the lambda calls unlockSlot with the request, and the resulting
 * container arrives in onResult wrapped as Result.success.
 */
internal class MultiAudioSlotUpdateCoroutine(
        private val lock: Boolean,
        private val request: MultiAudioSlotRequest,
        private val onResult: (Result<ResultContainer<SlotStatusView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        val result: Result<ResultContainer<SlotStatusView>> = try {
            val response = withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequestWithArg(
                        {
                            // This parameter shadows the request property, so the slot call uses
                            // the value the lambda is invoked with.
                            request: MultiAudioSlotRequest, callback: SingleSubscriber<ResultContainer<SlotStatusView>> ->
                            // The flag picks between locking and unlocking the slot
                            if (lock) {
                                MultiAudioRequests.lockSlot(request, callback)
                            } else {
                                MultiAudioRequests.unlockSlot(request, callback)
                            }
                        },
                        request
                )
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // Delivery happens outside the try, so an exception thrown by onResult itself propagates
        // out of invoke instead of becoming a failure Result.
        withContext(Dispatchers.Main) { onResult(result) }
    }

}
