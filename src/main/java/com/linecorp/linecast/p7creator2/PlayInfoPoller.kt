/*
 * Asks OnAirService for the stream's play info up to three times on the IO dispatcher, waiting the
 * shared delay before each call. It stores an ON_AIR result in the view model and stops. A failed
 * or empty response sets the next wait to 1000 ms, and other statuses use the server's
 * retryPeriodSec. Afterwards it reports the view model's play info on Main, then calls
 * clearGuestJob.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.apiservice.ApiCoroutineCaller
import com.linecorp.linecast.apiservice.OnAirService
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Polls the play info up to three times, then reports the view model's current play info.
internal class PlayInfoPoller(
    private val viewModel: BroadcastingMainViewModel,
    private val delay: AtomicReference<Long?>,
    private val streamId: String,
    private val callback: (Result<StreamerPlayInfoView>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The loop counter, 0 to 2, is also passed to loadPlayInfo.
        loop@ for (i in 0 until 3) {
            val result = try {
                Result.success(withContext(Dispatchers.IO) {
                    // A null delay counts as zero, so the first attempt can start at once.
                    kotlinx.coroutines.delay(delay.get() ?: 0L)
                    ApiCoroutineCaller.awaitRequestWithArg(
                        { id, cb -> OnAirService.loadPlayInfo(id, i, cb) },
                        streamId
                    )
                })
            } catch (e: Exception) {
                Result.failure(e)
            }
            val r = result.getOrNull()?.result
            if (r == null) {
                delay.set(1000L)
                continue
            }
            // For example, a non-final status with retryPeriodSec 3 sets the next wait to 3000 ms.
            when (r.status) {
                StreamStatus.ON_AIR -> {
                    viewModel.setStreamerPlayInfo(r)
                    break@loop
                }
                // FINISHED ends polling without touching the view model.
                StreamStatus.FINISHED -> break@loop
                else -> delay.set(r.retryPeriodSec * 1000L)
            }
        }

        withContext(Dispatchers.Main) {
            // Success is reported whenever the view model already holds play info, even if all
            // three attempts failed.
            viewModel.streamerPlayInfo?.let { callback(Result.success(it)) }
                ?: callback(Result.failure(RuntimeException("failed to update streamerPlayInfoView")))
        }
        // clearGuestJob runs after the callback returns.
        viewModel.clearGuestJob()
    }
}
