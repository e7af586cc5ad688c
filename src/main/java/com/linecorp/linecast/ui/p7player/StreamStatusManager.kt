/*
 * Tracks a live stream's on-air status after playback stops and turns poll results into listener
 * callbacks. Playback events start polling through startPolling when the listener's canPoll allows
 * it, using the listener's live id. Each poll response is checked first for return-to-home, then
 * for a ban, then for a finished status; each of these stops polling before its callback. Other
 * responses are forwarded as ordinary results. A separate 5-second main-looper timer reports a
 * stream that has not recovered. streamId and statusPoller are the shared state, set by
 * startPolling and cleared by stopPolling.
 */
package com.linecorp.linecast.ui.p7player

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.linecorp.linecast.apiclient.p7model.OnAirResultView
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.apiservice.RelayPoller
import com.linecorp.linecast.logging.Logger

class StreamStatusManager(internal val listener: StreamStatusListener) {
    interface StreamStatusListener {
        fun onGetStatusPollingStarted(aManager: StreamStatusManager)
        fun onGetStatusPollingStopped(aManager: StreamStatusManager)
        fun onGetStatusResult(aManager: StreamStatusManager, onAirStatus: OnAirStatusView?, error: Throwable?)
        fun onStreamNotRecovered(aManager: StreamStatusManager)
        fun onStreamFinished(aManager: StreamStatusManager, onAirResult: OnAirResultView?)
        fun onStreamBanned(aManager: StreamStatusManager, bannedInfo: StreamerBannedView)
        fun onReturnToHome(aManager: StreamStatusManager)

        /**
         * The stream whose status is polled when playback stops; null or empty means none.
         */
        fun getLiveId(): String? = null

        /**
         * Whether a stop of playback should start status polling.
         */
        fun canPoll(): Boolean = false
    }

    /**
     * The tag includes the current streamId, which is empty after stopPolling, so later log lines
     * carry no id.
     */
    internal val logTag: String
        get() = "StreamStatusManager_$streamId"

    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * An empty value means no stream is being polled; stopPolling resets it.
     */
    internal var streamId = ""

    /**
     * While this is non-null, startPolling reports the finish again instead of polling, and
     * returnToHome responses are ignored; only release clears it here.
     */
    @JvmField
    internal var onAirResult: OnAirResultView? = null

    /**
     * finishStream clears every pending callback and message on this handler, so work posted to it
     * is dropped once the stream finishes.
     */
    internal val callbackHandler = Handler(Looper.getMainLooper())

    /**
     * Because release also forgets the finish result, a later startPolling polls again instead of
     * finishing at once.
     */
    fun release() {
        Logger.log(logTag, "release")
        stopPolling()
        onAirResult = null
    }

    /**
     * The runnable fires only while a stream id is set, so nothing is reported after stopPolling
     * clears it.
     */
    private val notRecoveredRunnable = Runnable {
        if (streamId.length > 0) {
            listener.onStreamNotRecovered(this@StreamStatusManager)
        }
    }

    fun scheduleNotRecoveredCheck() {
        // Cancelling first restarts the 5-second window on each call instead of queuing a second
        // check.
        cancelNotRecoveredCheck()
        timeoutHandler.postDelayed(notRecoveredRunnable, 5_000L)
    }

    fun cancelNotRecoveredCheck() {
        timeoutHandler.removeCallbacks(notRecoveredRunnable)
    }

    fun startPolling(streamId: String, where: String) {
        // An empty id is ignored entirely, and any current streamId and poller stay as they are.
        if (TextUtils.isEmpty(streamId)) {
            Logger.log(logTag, "startGetStatusPolling streamId is empty")
            return
        }
        // The id is stored before the checks below, so the log tag and createStatusRequest see it.
        this.streamId = streamId
        cancelNotRecoveredCheck()
        val log = "startGetStatusPolling($streamId, $where)"
        if (onAirResult != null) {
            Logger.log(logTag, "$log - already finished")
            finishStream()
            return
        }
        if (isPolling) {
            Logger.log(logTag, "$log - already started")
            return
        }
        Logger.log(logTag, log)
        val poller = createStatusRequest()
        // A delay of 0 sends the first status request immediately.
        poller.startWithDelay(0)
        statusPoller = poller
        listener.onGetStatusPollingStarted(this)
    }

    fun stopPolling() {
        cancelNotRecoveredCheck()
        // The stopped callback fires only if a poller existed, but streamId is cleared either way.
        if (statusPoller != null) {
            Logger.log(logTag, "stopGetStatusPolling:" + this.streamId)
            statusPoller!!.stop()
            listener.onGetStatusPollingStopped(this)
        }
        statusPoller = null
        streamId = ""
    }

    private fun createStatusRequest(): RelayPoller<OnAirStatusView> {
        return RelayPoller(
            { aStreamId, callback -> OnAirService.loadStatus(aStreamId, callback) },
            { aParam -> if (aParam != null) aParam!!.retryPeriodSec * 1000L else null },
            this.streamId
        ).apply {
            this.setListener(object : RelayPoller.PollListener<OnAirStatusView> {

                override fun onSuccess(aResponse: ResultContainer<OnAirStatusView>) {
                    // A response without a result is dropped, with no listener call.
                    val aResponse = aResponse.result ?: return

                    if (aResponse.returnToHome && onAirResult == null) {
                        stopPolling()
                        this@StreamStatusManager.listener.onReturnToHome(this@StreamStatusManager)
                        return
                    }

                    aResponse.bannedInfo?.let {
                        Logger.log(logTag, "Streamer has been banned streamId:$streamId, reson: ${it.reason}")
                        stopPolling()
                        this@StreamStatusManager.listener.onStreamBanned(this@StreamStatusManager, it)
                        return
                    }

                    // The FINISHED branch passes the stored onAirResult to the listener, not this
                    // response.
                    if (aResponse.status == StreamStatus.FINISHED) {
                        finishStream()
                        return
                    }

                    this@StreamStatusManager.listener.onGetStatusResult(this@StreamStatusManager, aResponse, null)
                }

                // Errors do not stop polling; they are reported as a result with a null status.
                override fun onError(error: Throwable) {
                    this@StreamStatusManager.listener.onGetStatusResult(this@StreamStatusManager, null, error)
                }
            })
        }
    }

    private var statusPoller: RelayPoller<OnAirStatusView>? = null

    val isPolling: Boolean
        get() = if (statusPoller != null) {
            statusPoller!!.isRunning
        } else false

    internal fun finishStream() {
        // Polling stops before the listener is told, so no further status results follow
        // onStreamFinished.
        stopPolling()
        Logger.log(logTag, "onStreamFinished")
        listener.onStreamFinished(this, onAirResult)
        callbackHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The condition is evaluated when the runnable runs, not when it is posted, and the stream is
     * finished only if it holds then.
     */
    internal class ConditionalFinishRunnable(
        private val manager: StreamStatusManager,
        private val condition: () -> Boolean
    ) : Runnable {
        override fun run() {
            if (condition.invoke()) {
                manager.finishStream()
            }
        }
    }

    /**
     * Playback paused or became ready without playing: the stream's status is polled if the
     * listener allows it.
     */
    fun onStreamReady() {
        startPollingIfAllowed("onStreamReady")
    }

    /**
     * Playback reached its end, which for a live stream means the feed stopped.
     */
    fun onCompletion() {
        startPollingIfAllowed("onCompletion")
    }

    /**
     * The player reports an I/O error; the stream may still be on air.
     */
    fun onIoError() {
        startPollingIfAllowed("onIoError")
    }

    /**
     * Nothing waits for the stream to come back once playback has started or has been given up.
     */
    fun onPlaybackStarted() {
        cancelNotRecoveredCheck()
    }

    private fun startPollingIfAllowed(where: String) {
        if (listener.canPoll()) {
            // A null live id becomes empty, which startPolling rejects with a log line.
            startPolling(listener.getLiveId() ?: "", where)
        }
    }
}
