/*
 * Keeps the live state of one PK match for a viewer's player and turns it into listener callbacks
 * for score, game time and a timed box-purchase flow. Server snapshots arrive through
 * setAcceptedPkInfo, setMatchedPkInfo, setGameResult, setRematch, updateScoreBoard and
 * setAppliedPkGameItem. Each rebuilds the pkInfoView copy and, for matched info, restarts a game
 * timer. Every tick of that timer drives the PurchaseStatus state machine from box intervals
 * computed by getRemainingPurchaseTime and getBoxIndexAt. A separate result timer counts down an
 * applied item and then releases the held score. All work runs on the main thread: coroutines use
 * Dispatchers.Main and the done callback is posted to the main looper.
 */
package com.linecorp.linecast.ui.player.pk

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.AppliedPKGameItemView
import com.linecorp.linecast.apiclient.p7model.PKGameInfoView
import com.linecorp.linecast.apiclient.p7model.PKGameResultView
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PKPointResultView
import com.linecorp.linecast.apiclient.p7model.PKPointView
import com.linecorp.linecast.apiclient.p7model.ServerTime
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7creator.pk.TimeUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Implements CoroutineScope so fetch tasks launched here run on the main thread under one
 * SupervisorJob; a failing fetch does not cancel the scope.
 */
class PkGameManager(internal val listener: PkGameListener?) : CoroutineScope {
    companion object {
        private const val TAG = "PkGameManager"
        internal val timeoutMs: Long = 120000L

        /**
         * True when 1 to 16000 ms remain; callers pass the time left until the game's endTime, so
         * 10000 qualifies but 0 or 20000 do not.
         */
        internal fun isPurchaseWindowOpen(remainingTime: Long): Boolean {
            return 1L <= remainingTime && remainingTime <= 16000L
        }

        /**
         * True from 30000 ms before endTime onward, including after the end, when the difference
         * is negative.
         */
        internal fun isNearGameEnd(time: ServerTime, currentTime: Long): Boolean {
            return time.endTime - currentTime <= 30000
        }
    }

    /**
     * Set as soon as a fetch starts, before any info arrives, so hasPkMatchId and updatePkInfo's
     * equality check see the pending match.
     */
    private var pkMatchId: String? = null
    var pkInfoView: PKInfoView? = null
    /**
     * Set once a Success or Fail result is shown and cleared only by setPurchasableStatus, so each
     * purchasable window reports at most one result.
     */
    private var purchaseLocked: Boolean = false

    /**
     * Holds the appliedTime, streamId and buyer of the last applied item; getAppliedUser matches
     * on the first two to name the buyer.
     */
    private var appliedItemInfo: Triple<Long, String?, User>? = null

    /**
     * The purchase-window value from the previous game-timer tick; a drop to 0 or below marks that
     * the earlier window has closed.
     */
    internal var purchasableRemaining: Long = 0

    enum class PurchaseStatus {
        None, Purchasable, WaitingSuccess, WaitingFail, Success, Fail, Done
    }

    enum class PurchaseUiState {
        None, Purchasable, Waiting, Success, Fail
    }

    private var gameTimer: TimeUpdater? = null
    private var resultTimer: TimeUpdater? = null

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    internal var initJob: Job? = null
    internal var recoverJob: Job? = null

    internal fun clearInitJob() {
        initJob = null
    }

    internal fun clearRecoverJob() {
        recoverJob = null
    }

    /**
     * The second value is compared with a box index in checkWaitingResult; every setter in this
     * class stores -1 there.
     */
    internal var purchaseState: Pair<PurchaseStatus, Int> = Pair(PurchaseStatus.None, -1)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs 2 seconds after a result is shown and moves Success or Fail to Done, so the result UI
     * is cleared unless the state has already changed.
     */
    private val doneRunnable = Runnable {
        if (purchaseState.first == PurchaseStatus.Success || purchaseState.first == PurchaseStatus.Fail) {
            setPurchaseDone()
        }
    }

    fun hasPkMatchId(): Boolean {
        return pkMatchId != null
    }

    /**
     * Only one fetch runs at a time: while initJob is set, later calls are logged and dropped even
     * for a different match id.
     */
    fun initPkInfo(matchId: String, streamId: String?) {
        if (initJob != null) {
            Logger.log(TAG, "skip initPkInfo(pkMatchId:$matchId, streamId:$streamId)")
            return
        }

        Logger.log(TAG, "initPkInfo(pkMatchId:$matchId, streamId:$streamId)")
        this.pkMatchId = matchId

        initJob = launch(block = FetchPkInfoTask(this, matchId, streamId))
    }

    /**
     * Switching matches cancels any in-flight fetch before clearing state, so a stale response
     * cannot start a new fetch's follow-up; a null id only clears.
     */
    fun updatePkInfo(newMatchId: String?, streamId: String?) {
        if (newMatchId == pkMatchId) {
            return
        }
        Logger.log(TAG, "updatePkInfo prev:${pkMatchId} new:${newMatchId}")

        if (pkMatchId != null) {
            initJob?.cancel()
            initJob = null
            resetPkInfo()
        }

        newMatchId?.let {
            initPkInfo(it, streamId)
        }
    }

    fun recoverPkInfo(streamId: String?) {
        // Recovery needs existing info and takes the match id from it rather than from pkMatchId;
        // it is skipped while either an init or a recover fetch is running.
        val info = pkInfoView ?: return
        if (initJob == null && recoverJob == null) {
            val matchId = info.pkMatchId
            Logger.log(TAG, "recoverPkInfo(pkMatchId:$matchId, streamId:$streamId)")
            recoverJob = launch(block = FetchPkInfoRetryTask(this, matchId, streamId))
        } else {
            Logger.log(TAG, "skip recoverPkInfo()")
        }
    }

    /**
     * Re-stamps currentTime with the timer's clock and feeds the copy through setMatchedPkInfo,
     * which restarts the game timer from that time; with no time info the copy may equal the
     * current info and nothing happens.
     */
    fun refreshServerTime() {
        pkInfoView?.let {
            val gameInfo = it.pkGameInfo
            setMatchedPkInfo(it.copy(pkGameInfo = gameInfo?.copy(pkTimeInfo = gameInfo.pkTimeInfo?.copy(currentTime = getCurrentServerTime()))), false)
        }
    }

    /**
     * Stores the info and notifies the listener only; unlike setMatchedPkInfo it starts no timer
     * and leaves purchase state alone.
     */
    fun setAcceptedPkInfo(info: PKInfoView?) {
        val prev = pkInfoView
        if (info == prev) {
            return
        }
        Logger.log(TAG, "setAcceptedPkInfo:$info")
        pkInfoView = info
        listener?.onAcceptedPkInfo(info)
    }

    /**
     * Order matters here: the purchase state is reset before the applied item is handled, so the
     * item is judged from a clean state. The item is checked against the timer that is still
     * running, before the restart below, and with no timer isSameBoxIndex is false and it is
     * skipped.
     */
    fun setMatchedPkInfo(info: PKInfoView, isRematch: Boolean) {
        if (info == pkInfoView) {
            return
        }
        Logger.log(TAG, "setMatchedPkInfo:$info")

        pkMatchId = info.pkMatchId
        pkInfoView = info
        listener?.onMatchedPkInfo(info, isRematch)

        resetPurchaseState()

        info.pkGameInfo?.appliedPKGameItem?.let {
            handleAppliedItem(it)
        }

        listener?.onScoreUpdated(getPkPoint(), getPkPointResult())

        // Info without time data stops the clock, so no further ticks change purchase state.
        val pkTimeInfo = info.pkGameInfo?.pkTimeInfo ?: run {
            stopGameTimer()
            return
        }

        startGameTimer(pkTimeInfo)

        // Sends one immediate countdown value when it is already in range; for endTime 100000 and
        // clock 90000, 10000 ms is sent without waiting for a tick.
        val remainingTime = pkTimeInfo.endTime - (gameTimer?.getCurrentTime() ?: 0)

        if (info.status == PKInfoView.MatchStatus.LIVE && isPurchaseWindowOpen(remainingTime)) {
            listener?.onPurchaseTimeUpdated(remainingTime)
        }
    }

    /**
     * Prefers the running game timer's clock and falls back to the global server time when no
     * timer exists.
     */
    private fun getCurrentServerTime(): Long {
        val currentTime = gameTimer?.getCurrentTime()
        return currentTime ?: GlobalConfigManager.getInstance().serverTime2
    }

    /**
     * Does nothing without current info but throws when that info has no game info. The copy ends
     * the round: points become final, box props and the applied item are cleared, and the match
     * enters BREAK_TIME, so box calculations return 0 or -1 until a rematch. The listener receives
     * the result before setMatchedPkInfo publishes the new info.
     */
    fun setGameResult(view: PKGameResultView) {
        val prevManagerInfo = pkInfoView
        Logger.log(TAG, "setGameResult prevPKInfoView:$prevManagerInfo result:$view")

        prevManagerInfo ?: return

        val prevPointInfoView = prevManagerInfo.pkGameInfo ?: throw RuntimeException("setGameResult prevPKGameInfoView is null")

        val modPointInfoView = prevPointInfoView.copy(
                status = PKGameInfoView.Status.FINISHED,
                pkPoint = view.pkPoint,
                pkTimeInfo = prevPointInfoView.pkTimeInfo?.copy(currentTime = getCurrentServerTime()),
                pkRandomBoxProp = null,
                appliedPKGameItem = null)

        val modPKInfoView = prevManagerInfo.copy(
                status = PKInfoView.MatchStatus.BREAK_TIME,
                pkGameInfo = modPointInfoView,
                pkPointResult = view.pkPointResult)

        listener?.onGameResult(view, modPKInfoView)

        setMatchedPkInfo(modPKInfoView, false)
    }

    /**
     * Throws without current info; the new game info replaces the old one under a LIVE status and
     * is reported as a rematch.
     */
    fun setRematch(view: PKGameInfoView) {

        val prevManagerInfo = pkInfoView
        if (prevManagerInfo == null) {
            throw RuntimeException("setRematch prev pkInfoView is null")
        }

        val modPKInfoView = prevManagerInfo.copy(
                status = PKInfoView.MatchStatus.LIVE,
                pkGameInfo = view)

        setMatchedPkInfo(modPKInfoView, true)
    }

    /**
     * Stops any earlier timer first, so only one tick listener drives the purchase state at a
     * time.
     */
    private fun startGameTimer(time: ServerTime) {
        Logger.log(TAG, "startGameTimer(gameTimer: ${gameTimer != null}): $time")
        gameTimer?.stop()

        TimeUpdater().apply {
            setListener(object : TimeUpdater.TimeUpdateListener {
                override fun onUpdateTime(updater: TimeUpdater, lastReq: Long, reqViewTime: Long) {
                    val currentTime = updater.getCurrentTime()
                    var secondsRemaining = 0L

                    // Check purchase window - assume that game end approaching in 30 seconds.
                    if (isNearGameEnd(time, currentTime)) {
                        when (purchaseState.first) {
                            PurchaseStatus.None -> {
                            }
                            else -> resetPurchaseState()
                        }
                    } else {
                        // A pending result is resolved first, so the window checks below see the
                        // settled state.
                        checkWaitingResult()

                        secondsRemaining = getRemainingPurchaseTime(time, currentTime)
                        if (secondsRemaining > 0) {
                            // A new window after a closed one starts from None, so Done or an old
                            // result from the previous window cannot block it.
                            if (purchasableRemaining <= 0 && purchaseState.first != PurchaseStatus.None) {
                                resetPurchaseState()
                            }
                            // While an applied item is still active, an open Purchasable becomes
                            // Done; only when no item is active can None become Purchasable.
                            if (isGameTimeRemaining()) {
                                when (purchaseState.first) {
                                    PurchaseStatus.Purchasable -> setPurchaseDone()
                                    else -> {
                                    }
                                }
                            } else {
                                when (purchaseState.first) {
                                    PurchaseStatus.None -> setPurchasableStatus()
                                    else -> {
                                    }
                                }
                            }
                        } else {
                            // When the window closes, Purchasable and Done return to None and a
                            // pending WaitingFail is shown as a failure.
                            when (purchaseState.first) {
                                PurchaseStatus.Purchasable, PurchaseStatus.Done -> {
                                    resetPurchaseState()
                                }
                                PurchaseStatus.WaitingFail -> {
                                    finishPurchaseStatus(false)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    purchasableRemaining = secondsRemaining

                    // The countdown is measured to the game's end, not to the purchase window's
                    // end, and is sent only while LIVE and within 1 to 16000 ms.
                    val millisRemaining = time.endTime - currentTime
                    if (pkInfoView?.status == PKInfoView.MatchStatus.LIVE
                            && isPurchaseWindowOpen(millisRemaining)
                    ) {
                        this@PkGameManager.listener?.onPurchaseTimeUpdated(millisRemaining)
                    }
                    this@PkGameManager.listener?.onGameTimeUpdated(time, currentTime)
                }
            })

            purchasableRemaining = 0L

            // The third argument is the local clock minus the server time in the snapshot, so the
            // timer's clock can follow server time.
            start(0L, 0L, System.currentTimeMillis() - time.currentTime)
        }.also { gameTimer = it }
    }

    fun isPlaying(): Boolean {
        return pkInfoView?.status == PKInfoView.MatchStatus.LIVE
    }

    fun isBreakTime(): Boolean {
        return pkInfoView?.status == PKInfoView.MatchStatus.BREAK_TIME
    }

    fun isInviterStream(streamId: String?): Boolean {
        // Empty and null stream ids are not treated as equal by TextUtils.equals, so a null
        // inviter matches only a null argument.
        return TextUtils.equals(pkInfoView?.inviterStreamId, streamId)
    }

    private fun stopGameTimer() {
        Logger.log(TAG, "stopGameTimer: ${gameTimer != null}")
        gameTimer?.stop()
        gameTimer = null
    }

    /**
     * Replaces any earlier result timer. Each tick repeats the open-window callback with the time
     * the timer reports. Once that value is 200 or less, the window is closed with a null item and
     * the score held back by updateScoreBoard is published before the timer stops itself.
     */
    private fun startResultTimer(item: PkItem?, user: User?, appliedTime: Long, delay: Long, startTime: Long, endTime: Long, streamId: String?) {
        stopResultTimer()
        TimeUpdater().apply {
            setListener(object : TimeUpdater.TimeUpdateListener {
                override fun onUpdateTime(updater: TimeUpdater, lastReq: Long, reqViewTime: Long) {
                    if (reqViewTime > 200) {
                        this@PkGameManager.listener?.onPurchaseWindowOpened(item, user, appliedTime, 0, reqViewTime, streamId)
                    } else {
                        this@PkGameManager.listener?.onPurchaseWindowOpened(null, null, -1L, 0, 0L, "")
                        this@PkGameManager.listener?.onScoreUpdated(getPkPoint(), getPkPointResult())

                        stopResultTimer()
                    }
                }
            })

            startDelayed(startTime, endTime, System.currentTimeMillis() - startTime, delay)
        }.also { resultTimer = it }
    }

    internal fun stopResultTimer() {
        resultTimer?.stop()
        resultTimer = null
    }

    /**
     * Without current info this returns at once, leaving pkMatchId and both timers as they are; it
     * does not cancel a running initJob.
     */
    fun resetPkInfo() {
        pkInfoView ?: return
        Logger.log(TAG, "resetPkInfo")

        pkMatchId = null
        pkInfoView = null
        appliedItemInfo = null

        resetPurchaseState()

        listener?.onPkReset()
        stopGameTimer()
        stopResultTimer()
    }

    /**
     * No-op when already None, so repeated tick calls cause no extra UI updates.
     */
    internal fun resetPurchaseState() {
        if (purchaseState.first == PurchaseStatus.None) return

        purchaseState = Pair(PurchaseStatus.None, -1)
        listener?.onPurchaseStateChanged(PurchaseUiState.None, null)

        Logger.log(TAG, "Set purchase status - ${purchaseState.first}")
    }

    /**
     * Ignored while a result is already shown or the lock is held. On success the item is read
     * from the current applied item's id. The lock and the delayed done callback keep the result
     * on screen for 2 seconds, until Done.
     */
    internal fun finishPurchaseStatus(success: Boolean) {
        if (purchaseState.first == PurchaseStatus.Success
                || purchaseState.first == PurchaseStatus.Fail
                || purchaseLocked
        ) return

        if (success) {
            purchaseState = Pair(PurchaseStatus.Success, -1)
            listener?.onPurchaseStateChanged(PurchaseUiState.Success, PkItem.fromId(pkInfoView?.pkGameInfo?.appliedPKGameItem?.pkGameItemId))
        } else {
            purchaseState = Pair(PurchaseStatus.Fail, -1)
            listener?.onPurchaseStateChanged(PurchaseUiState.Fail, null)
        }
        purchaseLocked = true
        postDoneCallback()

        Logger.log(TAG, "Set purchase status - ${purchaseState.first}")
    }

    /**
     * Re-opening the window also releases the result lock for the next purchase.
     */
    internal fun setPurchasableStatus() {
        if (purchaseState.first != PurchaseStatus.Purchasable) {
            purchaseState = Pair(PurchaseStatus.Purchasable, -1)

            listener?.onPurchaseStateChanged(PurchaseUiState.Purchasable, null)
            purchaseLocked = false

            Logger.log(TAG, "Set purchase status - ${purchaseState.first}")
        }
    }

    /**
     * The UI is hidden, but the state stays apart from None, so ticks do not reopen Purchasable
     * until the window closes and resets it.
     */
    internal fun setPurchaseDone() {
        if (purchaseState.first == PurchaseStatus.Done) return
        purchaseState = Pair(PurchaseStatus.Done, -1)

        listener?.onPurchaseStateChanged(PurchaseUiState.None, null)

        Logger.log(TAG, "Set purchase status - ${purchaseState.first}")
    }

    /**
     * Removing first keeps at most one pending done callback, so the 2-second delay counts from
     * the latest result.
     */
    private fun postDoneCallback() {
        mainHandler.removeCallbacks(doneRunnable)
        mainHandler.postDelayed(doneRunnable, 2000)
    }

    /**
     * Resolves a waiting state only while an applied item is active. A different box index resets
     * it. A known buyer gives Success when that buyer is the current user and Fail otherwise. An
     * unknown buyer moves straight to Done.
     */
    internal fun checkWaitingResult() {
        if (!isGameTimeRemaining()) return

        when (purchaseState.first) {
            PurchaseStatus.WaitingSuccess, PurchaseStatus.WaitingFail -> {
            }
            else -> return
        }

        val appliedItem = pkInfoView?.pkGameInfo?.appliedPKGameItem ?: return
        val prevIndex = getBoxIndexAt(appliedItem.appliedTime)
        if (purchaseState.second != prevIndex) {
            resetPurchaseState()
            return
        }
        val prevUser = getAppliedUser(appliedItem)
        if (prevUser != null) {
            if (LineCastApp.isCurrentUser(prevUser.hashedId)) {
                finishPurchaseStatus(true)
            } else {
                finishPurchaseStatus(false)
            }
        } else {
            setPurchaseDone()
        }
    }

    fun updateScoreBoard(view: PKPointView) {
        // Both missing info and missing game info throw here, unlike the setters that return
        // early.
        val prevMangerInfo = pkInfoView ?: throw RuntimeException("updateScoreBoard prevPKInfoView is null")
        val prevPKGameInfo = prevMangerInfo.pkGameInfo ?: throw RuntimeException("updateScoreBoard prevPKGameInfoView is null")

        val modPKInfo = prevMangerInfo.copy(
                pkGameInfo = prevPKGameInfo.copy(
                    pkPoint = view,
                    pkTimeInfo = prevPKGameInfo.pkTimeInfo?.copy(currentTime = getCurrentServerTime())),
                pkPointResult = prevMangerInfo.pkPointResult)

        pkInfoView = modPKInfo

        // Example: appliedTime 10000, duration 5000, clock 12000 gives min(3000, 5000) = 3000 > 0,
        // so the listener is skipped and the result timer publishes the score later; without a
        // timer the Long.MAX_VALUE clock makes it negative and the score is sent.
        if (isGameTimeRemaining()) {
            val appliedGameItem = pkInfoView?.pkGameInfo?.appliedPKGameItem
            if (appliedGameItem != null) {
                val pkItem = PkItem.fromId(appliedGameItem.pkGameItemId)
                if (pkItem == PkItem.COLLECT_POINT) {
                    val currentTime = gameTimer?.getCurrentTime() ?: Long.MAX_VALUE
                    val timeRemaining = Math.min(appliedGameItem.appliedTime + pkItem.durationMillis - currentTime, pkItem.durationMillis)
                    // Score updates are held back while a collect-point item is active.
                    if (timeRemaining > 0) {
                        return
                    }
                }
            }
        }

        listener?.onScoreUpdated(getPkPoint(), getPkPointResult())
    }

    /**
     * Returns how much of the current purchase window remains, or 0. Windows of
     * purchasableDuration open at the start of each interval cycle and after each cumulative
     * interval. Example: startTime 0, initialDuration 10000, intervals [20000, 30000],
     * purchasableDuration 5000. At 62000 the offset is 52000 and the cycle position is 2000,
     * giving 3000. At 82000 the position is 22000, inside the window after 20000, giving 5000 -
     * 2000 = 3000. At 73000 the result is 0.
     */
    internal fun getRemainingPurchaseTime(time: ServerTime, currentTime: Long): Long {
        if (time.endTime < currentTime) return 0

        val initialDuration = pkInfoView?.pkGameInfo?.pkRandomBoxProp?.initialDuration ?: 0
        val purchasableDuration = pkInfoView?.pkGameInfo?.pkRandomBoxProp?.purchasableDuration
        val appliedTime = pkInfoView?.pkGameInfo?.appliedPKGameItem?.appliedTime
        val intervalList = pkInfoView?.pkGameInfo?.pkRandomBoxProp?.openBoxIntervalList
        if (intervalList == null || purchasableDuration == null) return 0

        fun listSum(list: List<Int>): Int = list.fold(0, { acc, l -> acc + l })

        // No window is reported while the last applied item is still inside its own
        // purchasableDuration.
        if (appliedTime != null && appliedTime + purchasableDuration > currentTime) return 0

        val totalIntervals = listSum(intervalList)
        if (totalIntervals == 0) return 0

        val initialOffset = currentTime - time.startTime - initialDuration
        // The initial duration at game start opens no window.
        if (initialOffset <= 0) return 0

        val cycles = initialOffset % totalIntervals

        if (cycles < purchasableDuration) {
            return purchasableDuration - cycles
        } else {
            var sumIntervals = 0
            for (i in 0 until intervalList.size) {
                sumIntervals += intervalList[i]
                // Each box opening starts a new purchasable period.
                val intervalStart = sumIntervals.toLong()
                if (cycles >= intervalStart && cycles < purchasableDuration + sumIntervals) {
                    return purchasableDuration - (cycles - intervalStart)
                }
            }
        }
        return 0
    }

    fun getAppliedUser(view: AppliedPKGameItemView?): User? {
        view ?: return null
        val pair = appliedItemInfo ?: return null
        if (pair.first == view.appliedTime && pair.second == view.streamId) return pair.third
        return null
    }

    /**
     * Maps a time to a running box number across cycles. With the props from the example above,
     * time 82000 gives initTime 72000, box count 1 and cycle position 22000, which falls in the
     * second interval: 1 * 2 + 1 = 3. It returns -1 without props or time info, after endTime,
     * during the initial duration, or for an all-zero interval list.
     */
    fun getBoxIndexAt(time: Long?): Int {
        time ?: return -1
        val initialDuration = pkInfoView?.pkGameInfo?.pkRandomBoxProp?.initialDuration ?: 0
        val intervalList = pkInfoView?.pkGameInfo?.pkRandomBoxProp?.openBoxIntervalList ?: return -1
        fun listSum(list: List<Int>): Int = list.fold(0, { acc, el -> acc + el })
        val pkTime = pkInfoView?.pkGameInfo?.pkTimeInfo ?: return -1
        if (pkTime.endTime < time) return -1
        val totalIntervals = listSum(intervalList)
        if (totalIntervals == 0) return -1
        val initTime = time - pkTime.startTime - initialDuration
        if (initTime <= 0) return -1
        val cycles = initTime % totalIntervals
        val boxCount = initTime / totalIntervals
        var sumIntervals = 0
        for (i in intervalList.indices) {
            val intervalTime = intervalList[i]
            sumIntervals += intervalTime
            if (cycles < sumIntervals) {
                return boxCount.toInt() * intervalList.size + i
            }
        }
        return -1
    }

    /**
     * Despite the name, this checks the applied item: true only while its expiresTime is later
     * than the timer clock, and false without a timer or an item.
     */
    internal fun isGameTimeRemaining(): Boolean {
        val finishTime = pkInfoView?.pkGameInfo?.appliedPKGameItem?.expiresTime
        val currentTime = gameTimer?.getCurrentTime()
        return currentTime != null && finishTime != null && finishTime > currentTime
    }

    /**
     * Two -1 results do not count as a match, so with no timer or outside box timing this is
     * always false.
     */
    fun isSameBoxIndex(time: Long?): Boolean {
        val appliedIndex = getBoxIndexAt(time)
        val currentIndex = getBoxIndexAt(gameTimer?.getCurrentTime())

        return appliedIndex != -1 && currentIndex != -1 && appliedIndex == currentIndex
    }

    /**
     * Null data or a null item clears both the applied item and the stored buyer; otherwise the
     * buyer is recorded before handleAppliedItem, so getAppliedUser can already find it there.
     */
    fun setAppliedPkGameItem(data: ApplyPKGameItemData?) {
        val prevPKInfo = pkInfoView ?: return
        val prevGameInfo = prevPKInfo.pkGameInfo ?: return

        val newPkInfo = prevPKInfo.copy(
                pkGameInfo = prevGameInfo.copy(
                    pkTimeInfo = prevGameInfo.pkTimeInfo?.copy(currentTime = getCurrentServerTime()),
                    appliedPKGameItem = data?.applyPKGameItem))

        Logger.log(TAG, "Set appliedPkGameItem - buyer: ${data?.user?.hashedId}(${data?.user?.displayName}), item: ${data?.applyPKGameItem}")

        pkInfoView = newPkInfo

        val item = data?.applyPKGameItem
        if (data != null && item != null) {
            appliedItemInfo = Triple(item.appliedTime, item.streamId, data.user)
            handleAppliedItem(item)
        } else {
            appliedItemInfo = null
        }
    }

    /**
     * Items applied in an earlier box are ignored. In the current box a purchasable state ends as
     * Done, because the box has been taken, and a waiting state is resolved.
     */
    private fun handleAppliedItem(item: AppliedPKGameItemView) {
        if (isSameBoxIndex(item.appliedTime)) {
            when (purchaseState.first) {
                PurchaseStatus.Purchasable -> setPurchaseDone()

                PurchaseStatus.WaitingSuccess,
                PurchaseStatus.WaitingFail -> checkWaitingResult()
                else -> {
                }
            }
        } else return

        val pkItem = PkItem.fromId(item.pkGameItemId)
        val currentTime = gameTimer?.getCurrentTime() ?: Long.MAX_VALUE
        val appliedTime = item.appliedTime
        // Example: appliedTime 100000, duration 10000, expiresTime 108000, clock 103000 gives
        // finishTime 108000, openWindow -3000 and remaining min(5000, 10000) = 5000.
        val finishTime = Math.min(item.appliedTime + pkItem.durationMillis, item.expiresTime)
        val openWindow = (appliedTime - currentTime)
        val secondsRemaining = Math.min((finishTime - currentTime), pkItem.durationMillis)
        val currentBuyer = getAppliedUser(item)

        if (secondsRemaining > 0) {
            listener?.onPurchaseWindowOpened(pkItem, currentBuyer, item.appliedTime, openWindow, secondsRemaining, item.streamId)
        } else return

        // A future appliedTime delays the result timer until then. Otherwise the delay is the
        // sub-second part of the remaining time, so 5400 gives 400.
        if (openWindow > 0) {
            startResultTimer(pkItem, currentBuyer, item.appliedTime, openWindow, currentTime, finishTime, item.streamId)
        } else {
            startResultTimer(pkItem, currentBuyer, item.appliedTime, secondsRemaining % 1000, currentTime, finishTime, item.streamId)
        }
    }

    /**
     * A url starting with rtmp selects the rtmp play url; missing stream data yields an empty
     * string rather than null.
     */
    fun getPlayUrl(url: String?): String {
        return if (url != null && url.startsWith("rtmp"))
            pkInfoView?.pkStream?.rtmpPlayUrl ?: ""
        else
            pkInfoView?.pkStream?.playUrl ?: ""
    }

    fun getPkPoint(): PKPointView? {
        return pkInfoView?.pkGameInfo?.pkPoint
    }

    internal fun getPkPointResult(): PKPointResultView? {
        return pkInfoView?.pkPointResult
    }

    /**
     * Callbacks are made on the main thread by this class's timers, handler and main-dispatched
     * code.
     */
    interface PkGameListener {
        fun onAcceptedPkInfo(pkInfoView: PKInfoView?)
        fun onMatchedPkInfo(pkInfoView: PKInfoView, isRematch: Boolean)

        fun onPkReset()
        fun onGameResult(pkGameResult: PKGameResultView, pkInfoView: PKInfoView)
        fun onGameTimeUpdated(time: ServerTime, currentTime: Long)

        fun onPurchaseWindowOpened(item: PkItem?, user: User?, appliedTime: Long, openTime: Long, remainingTime: Long, streamId: String?)
        fun onPurchaseStateChanged(state: PurchaseUiState, item: PkItem?)
        fun onScoreUpdated(pkPoint: PKPointView?, pkPointResult: PKPointResultView?)
        fun onPurchaseTimeUpdated(time: Long)
    }

    /** The watched stream ended (finished, banned or sent home): its PK state ends too. */
    fun finishOnAir() {
        resetPkInfo()
    }
}
