/*
 * Polls on the main looper for the broadcast's PiP on-air info and tracks its PK match id. When
 * the id is unchanged, the poll is rescheduled. A new non-empty id loads PK info, which is passed
 * to listener.updatePkInfo. An empty id clears the stored state and calls listener.stop. Every
 * callback path shown, including errors, ends in scheduleNextRun, which posts only while running
 * is true. So clearing running ends the cycle after any request already in flight. The callbacks
 * share and mutate pkMatchId, pkInfo and running.
 */
package com.linecorp.linecast.ui.p7player.pip.pkinfo

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PipOnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger

class PKInfoPollingManager(private val broadcastId: String,
                           var pkMatchId: String,
                           var pkInfo: PKInfoView?,
                           private val listener: PKInfoListener) {

    /**
     * This value is read once at construction, so later config changes do not affect this
     * instance.
     */
    @JvmField
    val pollIntervalMs: Long = GlobalConfigManager.getInstance().pipModePollingInterval
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val pollTask = object : Runnable {
        override fun run() {
            Logger.d(TAG, "polling running " + running)
            if (running)
                pollPipOnAirInfo()
        }
    }

    @JvmField
    var running: Boolean = false

    fun stopPolling() {
        if (!running) {
            Logger.d(TAG, "stopPolling break running " + running)
            return
        }
        // This only clears the flag; a pollTask that is already queued stays queued but becomes a
        // no-op.
        running = false
    }

    private fun scheduleNextRun() {
        if (!running) {
            Logger.d(TAG, "scheduleNextRun break running " + running)
            return
        }
        // Removing first means at most one pollTask is pending, even if several paths reschedule.
        handler.removeCallbacks(pollTask)
        handler.postDelayed(pollTask, pollIntervalMs)
    }

    private fun onPkMatchIdReceived(matchId: String) {
        // With no match id, the PK request is skipped and polling simply waits for the next cycle.
        if (TextUtils.isEmpty(matchId)) {
            scheduleNextRun()
            return
        }
        PkService.loadInfo(matchId, broadcastId, PKInfoCallback(this))
    }

    private fun pollPipOnAirInfo() {
        // Without a broadcast id, no request can be made, so the cycle is kept alive.
        if (TextUtils.isEmpty(broadcastId)) {
            scheduleNextRun()
            return
        }
        OnAirService.loadPipCurrentInfo(broadcastId, PipOnAirCallback(this))
    }

    private class PKInfoCallback(private val manager: PKInfoPollingManager) : BaseApiSubscriber<ResultContainer<PKInfoView>>() {

        /**
         * A null container or result leaves the listener untouched, but polling still continues.
         */
        override fun onSuccess(resultContainer: ResultContainer<PKInfoView>?) {
            val result: PKInfoView? = resultContainer?.result
            if (result != null) {
                manager.listener.updatePkInfo(result)
            }
            manager.scheduleNextRun()
        }

        /**
         * Errors do not end polling; the next cycle retries.
         */
        override fun handleUnhandledError(e: Throwable) {
            manager.scheduleNextRun()
        }
    }

    private class PipOnAirCallback(private val manager: PKInfoPollingManager) : BaseApiSubscriber<ResultContainer<PipOnAirInfoView>>() {

        override fun onSuccess(pipOnAirResultContainer: ResultContainer<PipOnAirInfoView>?) {
            val pipOnAirInfo = pipOnAirResultContainer?.result
            // Missing info or a missing id maps to "", so a "no match" response compares equal to
            // a stored "".
            val pkMatchId = pipOnAirInfo?.pkMatchId ?: ""

            // Example: the stored id is "" and the response has no match, so both are "". The ids
            // are equal, polling reschedules and the listener is not called.
            if (pkMatchId == manager.pkMatchId) {
                // pk match id not changed, retry later
                manager.scheduleNextRun()
            } else {
                manager.pkMatchId = pkMatchId
                // A non-empty new id goes to the PK info load, whose callback reschedules. An
                // empty id, meaning the match ended, takes the else branch.
                if (!TextUtils.isEmpty(pkMatchId) && pkMatchId == manager.pkMatchId) {
                    // new pk match id, load its pk info
                    manager.onPkMatchIdReceived(pkMatchId)
                } else {
                    // no pk match, clear it and notify the listener
                    manager.pkInfo = null
                    // Resetting to "" makes later empty responses take the unchanged branch, so
                    // stop is called once per ended match.
                    manager.pkMatchId = ""
                    manager.listener.stop()
                    manager.scheduleNextRun()
                }
            }
        }

        /**
         * Any error from the on-air request just waits for the next cycle.
         */
        override fun handleUnhandledError(t: Throwable) {
            manager.scheduleNextRun()
        }
    }

    companion object {
        private const val TAG = "PKInfoPollingManager"
    }
}
