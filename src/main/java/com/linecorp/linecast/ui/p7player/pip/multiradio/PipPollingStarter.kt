/*
 * Polls the PiP on-air info for targetId on the IO dispatcher until its coroutine is cancelled.
 * Each result is applied on the main thread. A missing or empty slot list releases the manager,
 * and any other list is passed to the notification holder. Failures are logged and polling goes
 * on.
 */
package com.linecorp.linecast.ui.p7player.pip.multiradio

import com.linecorp.linecast.apiclient.p7model.PipOnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.ApiRequester
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class PipPollingStarter(
    private val manager: MiniMultiRadioPlayerManagerImpl,
    private val targetId: String
) : suspend (CoroutineScope) -> Unit {

    // Requests the PiP on-air info over and over, hands the slot infos to the manager
    // and waits the polling interval between two requests.
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            // Int.MAX_VALUE works as an open-ended loop, and in practice only cancellation stops
            // it.
            repeat(Int.MAX_VALUE) {
                try {
                    Logger.d(
                        "MiniMultiRadioPlayerImpl",
                        "startPipPolling polling $targetId thread ${Thread.currentThread().name}"
                    )
                    val container: ResultContainer<PipOnAirInfoView> =
                        ApiRequester.awaitRequestWithArg({ id, callback -> OnAirService.loadPipCurrentInfo(id, callback) }, targetId)
                    withContext(Dispatchers.Main) {
                        val job = manager.streamJob
                        // If streamJob is cancelled, the result is dropped, but a null job still
                        // lets it through.
                        if (job == null || !job.isCancelled) {
                            // A null result, a null slotInfos or an empty list all count as empty
                            // and end playback.
                            if (container.result?.slotInfos.isNullOrEmpty()) {
                                manager.release()
                            } else {
                                manager.notificationHolder?.setSlots(container.result?.slotInfos)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This also catches a CancellationException thrown inside the try, but the
                    // delay that follows then throws outside the try and ends the loop.
                    Logger.d("MiniMultiRadioPlayerImpl", "startPipPolling e $e")
                }
                // The wait comes after both success and failure, so requests are spaced by at
                // least configDelay.
                delay(manager.configDelay)
            }
        }
    }
}
