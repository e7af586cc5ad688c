/*
 * Draws one side's view of a PK match over the player and keeps three pieces of state that steer
 * it. isInviter picks which of the inviter and invitee values count as "mine", so setPkInfo must
 * run before later score updates. isStreamer and pkStatus together decide whether the rematch
 * button shows. The match start and result screens use each view's own property animator, while
 * the purchase countdown uses a ValueAnimator held in a field. reset() cancels these animations
 * and returns every view and flag to its starting state, so the layer can be reused for the next
 * match.
 */
package com.linecorp.linecast.ui.player.pk

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.linecorp.live.R
import com.linecorp.linecast.apiclient.p7model.PKGameResultView
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PKPointResultView
import com.linecorp.linecast.apiclient.p7model.PKPointView
import com.linecorp.linecast.apiclient.p7model.ServerTime
import com.linecorp.linecast.p7chat.model.data.User
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * PK overlay shown over the two players: names and score bar, game time, the purchase countdown,
 * the item-purchase banner, the match start and result screens and the rematch / fan ranking
 * buttons. Button clicks are posted on the default EventBus as [ClickEvent].
 */
class PkOverlayLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The two fan ranking values are posted by the click listeners set up in init.
     */
    enum class ClickEvent {
        PK_MODE_OPTION_FANRANKING_ME, PK_MODE_OPTION_FANRANKING_PARTICIPANT, PK_MODE_OPTION_REMATCH
    }

    /**
     * Every assignment, including null from reset, re-runs updateRematchVisibility, so a status
     * change alone can show or hide the rematch button.
     */
    var pkStatus: PKInfoView.MatchStatus? = null
        set(value) {
            field = value
            updateRematchVisibility()
        }

    private var isStreamer = false
    /**
     * Starts as true, so until setPkInfo runs, inviter values are shown as this side's.
     */
    private var isInviter = true
    /**
     * Held so updatePurchaseTime can ignore calls while a countdown runs and reset can cancel it.
     */
    private var countdownAnimator: ValueAnimator? = null
    private val formatter = CountFormatter()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pk_overlay_layer, this, true)
        getChildView<View>(R.id.pkRematchText)?.setOnClickListener(RematchClickListener)
        getChildView<View>(R.id.pkMyFanRanking)?.setOnClickListener {
            EventBus.getDefault().post(ClickEvent.PK_MODE_OPTION_FANRANKING_ME)
        }
        getChildView<View>(R.id.pkCompetitorFanRanking)?.setOnClickListener {
            EventBus.getDefault().post(ClickEvent.PK_MODE_OPTION_FANRANKING_PARTICIPANT)
        }
    }

    /**
     * Returns null when the inflated layout has no view with that id, so every caller uses safe
     * calls and silently skips a missing view.
     */
    fun <T : View> getChildView(id: Int): T? = findViewById(id)

    fun setViewOfStreamer(streamer: Boolean) {
        isStreamer = streamer
        updateRematchVisibility()
    }

    /** Shows or hides the score bar, names and fan ranking buttons; the layer itself shows while a match is on. */
    fun setLayerVisible(visible: Boolean) {
        // Only the first child is hidden. INVISIBLE keeps its layout, so positions such as
        // getProgressYPos stay valid while hidden.
        getChildAt(0)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setEnableRematchButton(enable: Boolean) {
        getChildView<View>(R.id.pkRematchText)?.isEnabled = enable
    }

    /** Bottom of the score bar in the layer's parent, where the player area starts. */
    fun getProgressYPos(): Int = top + (getChildView<View>(R.id.pkScoreProgress)?.bottom ?: 0)

    fun setCompetitorName(name: String?) {
        getChildView<TextView>(R.id.pkCompetitorName)?.text = name
    }

    fun setPkInfo(myStreamId: String?, myName: String?, info: PKInfoView) {
        // This side counts as inviter when the match has no inviter stream id or when that id
        // equals our own stream id.
        isInviter = info.inviterStreamId == null || info.inviterStreamId == myStreamId
        getChildView<TextView>(R.id.pkMyName)?.text = myName
        setCompetitorName(info.pkStream?.streamer?.name)
        pkStatus = info.status
        // The score is set without animation here, so the bar jumps straight to the current split.
        updateScoreBoard(info.pkGameInfo?.pkPoint, info.pkPointResult, false)
        // Uses the current time carried in the time info itself, not the device clock.
        info.pkGameInfo?.pkTimeInfo?.let { updateGameTime(it, it.currentTime) }
    }

    fun showPkMatch() {
        // A result screen still showing is removed first, so the two screens never overlap.
        hideGameResult()
        val view = getChildView<View>(R.id.pkMatchStart) ?: return
        // READY is not BREAK_TIME, so the pkStatus setter also hides the rematch button.
        pkStatus = PKInfoView.MatchStatus.READY
        // Cancelling any running fade and restoring full alpha lets a repeated call restart the
        // screen cleanly: it shows for 1.5 s, then fades over 0.5 s.
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.VISIBLE
        view.animate().alpha(0f).setStartDelay(MATCH_START_SHOW_MS).setDuration(MATCH_START_FADE_MS)
                .setListener(MatchStartAnimatorListener(this)).start()
    }

    fun hiddenMatchStart() {
        getChildView<View>(R.id.pkMatchStart)?.apply {
            // Detaching the listener keeps a later end of this view's animation from reaching
            // MatchStartAnimatorListener; alpha goes back to 1 so the next show starts opaque.
            animate().setListener(null)
            visibility = View.GONE
            alpha = 1f
        }
    }

    fun updateGameTime(time: ServerTime, currentTime: Long) {
        // The time left is clamped at zero and whole seconds are kept. For example, 125,500 ms
        // gives 125 s and shows "02:05", and a past end shows "00:00". Minutes are not capped, so
        // 3,600 s shows "60:00".
        val seconds = Math.max(0L, time.endTime - currentTime) / 1000
        getChildView<TextView>(R.id.pkGameTimeText)?.text =
                String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** Counts the last seconds of the purchase window down from [remainingMs] to zero. */
    fun updatePurchaseTime(remainingMs: Long) {
        // While a countdown is running, later calls are ignored instead of restarting it.
        if (countdownAnimator?.isRunning == true) return
        val countdown = getChildView<View>(R.id.pkCountdownLayout) ?: return
        // The bar's max equals the start value of the animation below, which runs from remainingMs
        // down to 0 over remainingMs milliseconds.
        getChildView<ProgressBar>(R.id.pkCountdownProgress)?.max = remainingMs.toInt()
        countdown.visibility = View.VISIBLE
        countdownAnimator = ValueAnimator.ofInt(remainingMs.toInt(), 0).apply {
            duration = remainingMs
            addUpdateListener(CountdownTextUpdateListener(this@PkOverlayLayer, remainingMs))
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // ValueAnimator also calls onAnimationEnd after cancel, so the countdown
                    // cancelled by reset is hidden too.
                    countdown.visibility = View.GONE
                }
            })
            start()
        }
    }

    /** Shows who bought which item for which side while [remainingTime] lasts; no item hides it. */
    fun setPurchaseWindow(item: PkItem?, buyer: User?, appliedTime: Long, openTime: Long, remainingTime: Long, isMine: Boolean) {
        val banner = getChildView<TextView>(R.id.pkPurchaseText) ?: return
        // The banner is hidden when there is no item, the item is UNKNOWN, the time is over, or
        // openTime is positive.
        if (item == null || item == PkItem.UNKNOWN || remainingTime <= 0 || openTime > 0) {
            banner.visibility = View.GONE
            return
        }
        // Rounds up to whole seconds: 1 ms and 1,000 ms both give 1 s, and 1,001 ms gives 2 s.
        val seconds = (remainingTime + 999) / 1000
        // The text is "buyer arrow item-text Ns". The arrow points right when isMine and left
        // otherwise, and a missing buyer leaves an empty name.
        banner.text = String.format(Locale.ENGLISH, "%s %s %s %ds",
                buyer?.displayName ?: "", if (isMine) "▶" else "◀", context.getString(when (item) {
                    // The same words as the purchase's chat row (PkGameItemViewHolder).
                    PkItem.DOUBLE_POINT -> R.string.liveglobal_chat_desc_got2xpoints
                    PkItem.COLLECT_POINT -> R.string.liveglobal_chat_desc_got500points
                    PkItem.DOWN_SIZE_BOMB -> R.string.liveglobal_chat_desc_gotshrink
                    PkItem.BLUR_BOMB -> R.string.liveglobal_chat_desc_gotblur
                    else -> R.string.liveglobal_chat_desc_gotgenericbattleitem
                }), seconds)
        banner.visibility = View.VISIBLE
    }

    fun updateScoreBoard(point: PKPointView?, result: PKPointResultView?, animate: Boolean) {
        // Missing points count as 0, and the isInviter flag maps the inviter and invitee values
        // onto my side and the competitor's side.
        val inviterPoint = point?.inviterPoint ?: 0L
        val inviteePoint = point?.inviteePoint ?: 0L
        val myPoint = if (isInviter) inviterPoint else inviteePoint
        val competitorPoint = if (isInviter) inviteePoint else inviterPoint
        getChildView<TextView>(R.id.pkMyPoint)?.text = formatter.format(myPoint)
        getChildView<TextView>(R.id.pkCompetitorPoint)?.text = formatter.format(competitorPoint)
        getChildView<ProgressBar>(R.id.pkScoreProgress)?.apply {
            max = 1000
            // The bar shows my share in tenths of a percent. For example, 300 against 100 gives
            // 300*1000/400 = 750; with no points at all it sits at 500, the middle.
            val target = if (myPoint + competitorPoint == 0L) 500 else (myPoint * 1000 / (myPoint + competitorPoint)).toInt()
            if (animate) {
                // Animates from the bar's current progress to the new share, using the default
                // duration.
                ValueAnimator.ofInt(progress, target).apply {
                    addUpdateListener { progress = it.animatedValue as Int }
                    start()
                }
            } else {
                progress = target
            }
        }
        // Win counts follow the same side mapping. The "my : theirs" text shows only once someone
        // has at least one win.
        val myWins = (if (isInviter) result?.inviterWinCount else result?.inviteeWinCount) ?: 0
        val competitorWins = (if (isInviter) result?.inviteeWinCount else result?.inviterWinCount) ?: 0
        getChildView<TextView>(R.id.pkWinCountText)?.apply {
            text = String.format(Locale.ENGLISH, "%d : %d", myWins, competitorWins)
            visibility = if (myWins + competitorWins > 0) View.VISIBLE else View.GONE
        }
    }

    /** Shows win / lose / draw for this side, then hides it and runs [onClose]. */
    fun showGameResult(result: PKGameResultView, onClose: () -> Unit) {
        // The board animates to the final points before the verdict is shown.
        updateScoreBoard(result.pkPoint, result.pkPointResult, true)
        val inviterPoint = result.pkPoint?.inviterPoint ?: 0L
        val inviteePoint = result.pkPoint?.inviteePoint ?: 0L
        // The difference is taken from this side's view. For example, an invitee with 200 against
        // an inviter's 300 gets -100, which shows lose.
        val diff = if (isInviter) inviterPoint - inviteePoint else inviteePoint - inviterPoint
        // Without a result view, onClose runs at once so the caller still moves on.
        val view = getChildView<TextView>(R.id.pkResultText) ?: run { onClose(); return }
        view.setText(when {
            diff > 0 -> R.string.liveglobal_battlehistory_desc_win
            diff < 0 -> R.string.liveglobal_battlehistory_desc_lose
            else -> R.string.liveglobal_battlehistory_desc_draw
        })
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.VISIBLE
        // Shows for 3 s, then fades over 0.5 s. setListener(null) clears any listener left on this
        // view's animator. withEndAction does not run when the animation is cancelled, so a reset
        // during the fade skips onClose.
        view.animate().alpha(0f).setStartDelay(RESULT_SHOW_MS).setDuration(MATCH_START_FADE_MS).setListener(null)
                .withEndAction {
                    hideGameResult()
                    onClose()
                }.start()
    }

    private fun hideGameResult() {
        getChildView<View>(R.id.pkResultText)?.apply {
            visibility = View.GONE
            alpha = 1f
        }
    }

    fun reset() {
        // Animations are cancelled before the views are hidden and their alpha restored, so no end
        // action can run on the cleared layer.
        countdownAnimator?.cancel()
        countdownAnimator = null
        getChildView<View>(R.id.pkMatchStart)?.animate()?.cancel()
        getChildView<View>(R.id.pkResultText)?.animate()?.cancel()
        hiddenMatchStart()
        hideGameResult()
        getChildView<View>(R.id.pkCountdownLayout)?.visibility = View.GONE
        getChildView<View>(R.id.pkPurchaseText)?.visibility = View.GONE
        getChildView<TextView>(R.id.pkGameTimeText)?.text = ""
        getChildView<TextView>(R.id.pkMyName)?.text = ""
        // isInviter returns to true before the score board is cleared; with null data the bar sits
        // at 500 and the win count is hidden.
        isInviter = true
        setCompetitorName(null)
        updateScoreBoard(null, null, false)
        setEnableRematchButton(true)
        // pkStatus is set last, and its setter then hides the rematch button.
        pkStatus = null
    }

    private fun updateRematchVisibility() {
        // The rematch button shows only to the streamer, and only during BREAK_TIME.
        getChildView<View>(R.id.pkRematchText)?.visibility =
                if (isStreamer && pkStatus == PKInfoView.MatchStatus.BREAK_TIME) View.VISIBLE else View.GONE
    }

    private companion object {
        /**
         * The match start screen stays 1.5 s; both screens fade over 0.5 s, and the result stays 3
         * s before fading.
         */
        const val MATCH_START_SHOW_MS = 1500L
        const val MATCH_START_FADE_MS = 500L
        const val RESULT_SHOW_MS = 3000L
    }
}
