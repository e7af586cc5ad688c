/*
 * Shows a full-screen dialog with the result of a PK duel between two streamers: a title, a result
 * image, both ruby totals and up to three top fans, followed by a staged enter animation. The
 * companion show method packs the inputs into fragment arguments. onCreate reads them and works
 * out the outcome and the ruby figures. onActivityCreated binds the views and then calls
 * prepareEnterAnimation to reset them to the animation's starting state. onResume runs
 * startEnterAnimation, whose end listener writes the final values back. The fields result, myRuby,
 * competitorRuby and winnerRubyReward are shared across these steps, and isEnterAnimationPerformed
 * stops the animation from replaying after a pause and resume.
 */
package com.linecorp.linecast.ui.p7player.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.PKGameResultView
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.ui.common.component.FrameThumbnail
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.util.image.CircleBorderTransformation
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being its own CoroutineScope lets launch inside the fragment run on the main thread, tied to
 * job, so onDestroyView can cancel pending work.
 */
class PkResultDialogFragment : DialogFragment(), CoroutineScope {

    /**
     * With a SupervisorJob, a failing child does not cancel its siblings or the job itself.
     * Because onDestroyView cancels only the children, the job stays active for coroutines
     * launched by a later view.
     */
    private val job = SupervisorJob()

    /**
     * Coroutines start on the main dispatcher, so they may touch views unless they switch context
     * with withContext.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Filled from the fragment arguments in onCreate; each stays null when its argument is
     * missing.
     */
    private var downloadBasePath: String? = null
    private var pkGameResultView: PKGameResultView? = null
    private var pKRewardType: PKRewardType? = null
    /**
     * Chooses which side of the result (points, rubies, top fans) belongs to this streamer. It is
     * compared with == true, so null counts as the invitee side.
     */
    private var isInviter: Boolean? = null
    private var streamerName: String? = null
    private var streamerProfileUrl: String? = null
    private var competitorProfileUrl: String? = null
    /**
     * Rubies of the other streamer, picked from the inviter or invitee count in onCreate; this is
     * the final figure shown once the animation ends.
     */
    private var competitorRuby = 0L
    /**
     * Rubies of this streamer, picked the same way; this is the final figure written by the
     * animation's end listener.
     */
    private var myRuby = 0L
    /**
     * Set to true in onResume once the animation has started, and reset to false in onCreateView,
     * so each new view animates once.
     */
    private var isEnterAnimationPerformed = false

    /**
     * Taken from loserRubyCount; in WINNER mode it is the amount the ruby counters move between
     * the two sides during the animation.
     */
    private var winnerRubyReward = 0L
    /**
     * Assigned only when both the result and the reward type arguments are present; otherwise
     * onCreate returns first and result stays uninitialized.
     */
    private lateinit var result: DuelOutcome
    /**
     * The running enter AnimatorSet; null before it starts and after its end listener runs.
     */
    private var startAnimator: Animator? = null

    /**
     * The outcome from this streamer's point of view, not the inviter's.
     */
    private enum class DuelOutcome {
        Win, Lose, Draw
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every argument is read here, before the guard below, so the display fields are filled
        // even when the result data is missing.
        downloadBasePath = arguments?.getString(ARG_DOWNLOAD_BASE_PATH)
        pkGameResultView = arguments?.getSerializable(ARG_PK_RESULT_INFO) as? PKGameResultView
        pKRewardType = arguments?.getSerializable(ARG_PK_REWARD_TYPE) as? PKRewardType
        isInviter = arguments?.getBoolean(ARG_IS_INVITER_STREAM)
        streamerName = arguments?.getString(ARG_STREAMER_NAME)
        streamerProfileUrl = arguments?.getString(ARG_STREAMER_PROFILE_URL)
        competitorProfileUrl = arguments?.getString(ARG_COMPETITOR_PROFILE_URL)

        // Without result data or a reward type, result, myRuby and competitorRuby keep their
        // defaults, and onActivityCreated skips the binding block.
        if (pkGameResultView == null || pKRewardType == null) {
            Logger.error(TAG, "There is no pkGameResult")
            return
        }

        // Both points are always read as inviter vs invitee and default to 0, so missing points
        // give a Draw. The branches below mirror the comparison: with inviter 120 and invitee 80,
        // the inviter side gets Win and the invitee side gets Lose.
        val myPoint = pkGameResultView?.pkPoint?.inviterPoint ?: 0
        val competitorPoint = pkGameResultView?.pkPoint?.inviteePoint ?: 0

        // A missing loser count gives a reward of 0, which makes the WINNER counters start and end
        // at the same values.
        winnerRubyReward = pkGameResultView?.loserRubyCount ?: 0

        // The when expression is the last value of each branch, so the ruby assignments run first
        // as side effects and the outcome is then assigned to result.
        result = if (isInviter == true) {
            myRuby = pkGameResultView?.pkPoint?.inviterRubyCount ?: 0
            competitorRuby = pkGameResultView?.pkPoint?.inviteeRubyCount ?: 0

            when {
                myPoint > competitorPoint -> DuelOutcome.Win
                myPoint < competitorPoint -> DuelOutcome.Lose
                else -> DuelOutcome.Draw
            }

        } else {
            myRuby = pkGameResultView?.pkPoint?.inviteeRubyCount ?: 0
            competitorRuby = pkGameResultView?.pkPoint?.inviterRubyCount ?: 0
            when {
                myPoint > competitorPoint -> DuelOutcome.Lose
                myPoint < competitorPoint -> DuelOutcome.Win
                else -> DuelOutcome.Draw
            }
        }
    }

    /**
     * Window setup that has to happen before the dialog is shown; view binding happens later, in
     * onActivityCreated.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        //Set animation style for enter, exit transition
        dialog.window?.attributes?.apply {
            // Enter and exit transitions come from this style, while the animation in
            // startEnterAnimation runs on the content views.
            windowAnimations = R.style.PKResultDialogAnimation
        }

        // Only the close button dismisses the dialog by touch; taps outside it are ignored.
        dialog.setCanceledOnTouchOutside(false)
        // requestWindowFeature must be called before the dialog gets its content, which is why it
        // runs here rather than after the view is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        SystemUiUtils.setDialogFullScreen(dialog, false)

        return dialog
    }

    /**
     * Resetting the flag here means a recreated view runs prepareEnterAnimation and the enter
     * animation again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isEnterAnimationPerformed = false
        return inflater.inflate(R.layout.fragment_pk_result, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window gets a transparent background and no system dim; the layout's own
        // backgroundDim view fades in instead, driven by bgDimAlphaAnimator.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0f
                setAttributes(this)
            }
        }

        // dismissAllowingStateLoss avoids an exception if the close button is tapped after the
        // state has been saved.
        requireView().findViewById<FrameLayout>(ViewIds.buttonClose).setOnClickListener { dismissAllowingStateLoss() }

        // A local copy lets the compiler smart-cast the nullable field inside the block.
        val pkGameResult = pkGameResultView
        if (pkGameResult != null) {
            // The title depends on both the reward type and the outcome. The competitor's ruby row
            // and profile are shown only for a WINNER win; otherwise the row is INVISIBLE, so it
            // still takes space. Any other reward type, including null, dismisses the dialog.
            when (pKRewardType) {
                PKRewardType.WINNER -> when (result) {
                    DuelOutcome.Win -> {
                        requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).text = getString(R.string.liveglobal_battleresult_desc_congratswinnertakesall)
                        ImageSize.ProfileM.loadWithBorderWidth(requireView().findViewById<AppCompatImageView>(ViewIds.competitorProfile), competitorProfileUrl, ImageLoader.ScaleType.None, ContextCompat.getColor(requireContext(), R.color.white15))
                        requireView().findViewById<LinearLayout>(ViewIds.competitorRubyContainer).visibility = View.VISIBLE
                    }
                    DuelOutcome.Lose -> {
                        requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).text = getString(R.string.liveglobal_battleresult_desc_lostwinnertakesall)
                        requireView().findViewById<LinearLayout>(ViewIds.competitorRubyContainer).visibility = View.INVISIBLE
                    }
                    DuelOutcome.Draw -> {
                        requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).text = getString(R.string.liveglobal_battleresult_desc_drawwinnertakesall)
                        requireView().findViewById<LinearLayout>(ViewIds.competitorRubyContainer).visibility = View.INVISIBLE
                    }
                }
                PKRewardType.INDIVIDUAL -> {
                    when (result) {
                        DuelOutcome.Win -> requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).text = getString(R.string.liveglobal_battleresult_desc_congratsindividual)
                        DuelOutcome.Lose -> requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).text = getString(R.string.liveglobal_battleresult_desc_lostindividual)
                        DuelOutcome.Draw -> requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).text = getString(R.string.liveglobal_battleresult_desc_drawindividual)
                    }
                    requireView().findViewById<LinearLayout>(ViewIds.competitorRubyContainer).visibility = View.INVISIBLE
                }
                else -> dismissAllowingStateLoss()
            }

            // The win image is used only for an initialized Win; Lose, Draw and an uninitialized
            // result all use the lose image.
            val resultImg = if (::result.isInitialized && result == DuelOutcome.Win) winApng else loseApng
            // The asset is decoded on the IO dispatcher and applied back on the main thread;
            // cancelChildren in onDestroyView stops it if the view goes away first.
            launch {
                val drawable = withContext(Dispatchers.IO) {
                    // use closes the asset stream once the drawable has been decoded, even if
                    // decoding throws.
                    requireContext().assets.open(resultImg).use { Drawable.createFromStream(it, resultImg) }
                }
                requireView().findViewById<AppCompatImageView>(ViewIds.resultImg).setImageDrawable(drawable)
            }
            // These are the final values; prepareEnterAnimation then overwrites the ruby counts
            // with the animation's start values.
            ImageSize.ProfileM.loadWithBorderWidth(requireView().findViewById<AppCompatImageView>(ViewIds.profileImage), streamerProfileUrl, ImageLoader.ScaleType.None, ContextCompat.getColor(requireContext(), R.color.white15))
            requireView().findViewById<AppCompatTextView>(ViewIds.name).text = streamerName
            requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(myRuby)
            requireView().findViewById<AppCompatTextView>(ViewIds.competitorRubyCount).text = CountFormatter.formatCount(competitorRuby)

            // The fan list comes from this streamer's side; a null list is treated as empty, which
            // hides both the title and the row.
            val fans: List<User> = if (isInviter == true) pkGameResult.inviterTopFanList.orEmpty() else pkGameResult.inviteeTopFanList.orEmpty()
            if (fans.isEmpty()) {
                requireView().findViewById<AppCompatTextView>(ViewIds.topFanTitle).visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.topFanList).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(ViewIds.topFanTitle).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.topFanList).visibility = View.VISIBLE

                // Only indexes 0 to 2 are bound, to the three slots; any further fans are ignored,
                // and unused slots keep their layout state.
                fans.forEachIndexed { index, user ->
                    val circleBorder = CircleBorderTransformation(requireContext(), ContextCompat.getColor(requireContext(), R.color.white15))
                    when (index) {
                        0 -> {
                            requireView().findViewById<FrameThumbnail>(ViewIds.top1Fan).setImageTarget(circleBorder)
                            // The last argument is the 1-based rank shown on the frame; a null
                            // downloadBasePath is replaced before the URL is built.
                            requireView().findViewById<FrameThumbnail>(ViewIds.top1Fan).showFrameItemById(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileM, user.getProfileImageUrl(downloadBasePath ?: ""), null, 1)
                            requireView().findViewById<FrameThumbnail>(ViewIds.top1Fan).visibility = View.VISIBLE
                        }
                        1 -> {
                            requireView().findViewById<FrameThumbnail>(ViewIds.top2Fan).setImageTarget(circleBorder)
                            requireView().findViewById<FrameThumbnail>(ViewIds.top2Fan).showFrameItemById(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileM, user.getProfileImageUrl(downloadBasePath ?: ""), null, 2)
                            requireView().findViewById<FrameThumbnail>(ViewIds.top2Fan).visibility = View.VISIBLE
                        }
                        2 -> {
                            requireView().findViewById<FrameThumbnail>(ViewIds.top3Fan).setImageTarget(circleBorder)
                            requireView().findViewById<FrameThumbnail>(ViewIds.top3Fan).showFrameItemById(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileM, user.getProfileImageUrl(downloadBasePath ?: ""), null, 3)
                            requireView().findViewById<FrameThumbnail>(ViewIds.top3Fan).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // The starting state is applied here, before the first frame, so the views do not flash
        // their final layout before onResume starts the animation.
        if (!isEnterAnimationPerformed) {
            prepareEnterAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        // Starting the animation in onResume, guarded by the flag, means a pause and resume does
        // not replay it on the same view.
        if (!isEnterAnimationPerformed) {
            startEnterAnimation()
            isEnterAnimationPerformed = true
        }
    }

    override fun onPause() {
        super.onPause()
        // end() jumps every child animator to its final value and fires onAnimationEnd, which
        // writes the final state and clears startAnimator.
        startAnimator?.end()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the job's children stops the pending asset load. Without it, the load could call
        // requireView on a view that has already been destroyed.
        job.cancelChildren()
    }

    /**
     * Puts every animated view at the first frame of startEnterAnimation: fully transparent and,
     * where it slides, shifted down.
     */
    private fun prepareEnterAnimation() {
        // Ending any previous set first makes its end listener run before the start values below
        // are written.
        startAnimator?.end()
        startAnimator = null

        requireView().findViewById<View>(ViewIds.backgroundDim).alpha = 0f
        requireView().findViewById<AppCompatImageView>(ViewIds.resultImg).alpha = 0f
        requireView().findViewById<FrameLayout>(ViewIds.buttonClose).alpha = 0f
        requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).alpha = 0f
        // 38dp below its resting place; the update listeners move it back to 0 as progress goes
        // from 0 to 1.
        requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).translationY = DisplayUtil.dpToPx(enterAnimationTranslationAmount).toFloat()
        requireView().findViewById<LinearLayout>(ViewIds.streamerInfoContainer).alpha = 0f
        requireView().findViewById<LinearLayout>(ViewIds.streamerInfoContainer).translationY = DisplayUtil.dpToPx(enterAnimationTranslationAmount).toFloat()
        requireView().findViewById<LinearLayout>(ViewIds.resultRubyContainer).alpha = 0f
        requireView().findViewById<LinearLayout>(ViewIds.resultRubyContainer).translationY = DisplayUtil.dpToPx(enterAnimationTranslationAmount).toFloat()

        // Sets the ruby texts to the start values of the counters so there is no jump when the
        // animation starts. Win shows 0 for this streamer and competitorRuby + winnerRubyReward
        // for the competitor; Lose shows myRuby + winnerRubyReward; Draw and INDIVIDUAL show 0.
        if (pKRewardType == PKRewardType.WINNER) {
            when (result) {
                DuelOutcome.Win -> {
                    requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(0L)
                    requireView().findViewById<AppCompatTextView>(ViewIds.competitorRubyCount).text = CountFormatter.formatCount(competitorRuby + winnerRubyReward)
                }
                DuelOutcome.Lose -> requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(myRuby + winnerRubyReward)
                DuelOutcome.Draw -> requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(0L)
            }
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(0L)
        }

        requireView().findViewById<LinearLayout>(ViewIds.fanInfoContainer).alpha = 0f
        requireView().findViewById<LinearLayout>(ViewIds.fanInfoContainer).translationY = DisplayUtil.dpToPx(enterAnimationTranslationAmount).toFloat()
    }

    /**
     * Builds one AnimatorSet of up to six animators that all start together and are staggered only
     * by their own start delays; the ruby counters count toward myRuby and competitorRuby.
     */
    private fun startEnterAnimation() {
        val interpolator = FastOutSlowInInterpolator()
        val bgDimAlphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        val myInitialRubyAmountAnimator = ValueAnimator()
        val competitorInitialRubyAmountAnimator = ValueAnimator()
        val streamerInfoAppearAnimator = ValueAnimator.ofFloat(0f, 1f)
        val rewardAppearAnimator = ValueAnimator.ofFloat(0f, 1f)
        val fanInfoAppearAnimator = ValueAnimator.ofFloat(0f, 1f)

        streamerInfoAppearAnimator.apply {
            duration = enterAnimationDuration
            // The default startDelay is 0, so += sets it. The interval is 500 / 6 = 83 ms by
            // integer division, so the streamer info starts at 83 ms, the reward row at 166 ms and
            // the fan row at 249 ms.
            startDelay += enterAnimationStartInterval
            this.interpolator = interpolator
            addUpdateListener {
                val animationProgress = it.animatedValue as Float
                requireView().findViewById<LinearLayout>(ViewIds.streamerInfoContainer).alpha = animationProgress
                // At progress p the offset is (1 - p) * 38dp, for example 19dp at p = 0.5,
                // reaching 0 at the end.
                requireView().findViewById<LinearLayout>(ViewIds.streamerInfoContainer).translationY = DisplayUtil.dpToPx((1f - animationProgress) * enterAnimationTranslationAmount).toFloat()
            }
        }

        rewardAppearAnimator.apply {
            duration = enterAnimationDuration
            startDelay += enterAnimationStartInterval * 2
            this.interpolator = interpolator
            addUpdateListener {
                val animationProgress = it.animatedValue as Float
                requireView().findViewById<LinearLayout>(ViewIds.resultRubyContainer).alpha = animationProgress
                requireView().findViewById<LinearLayout>(ViewIds.resultRubyContainer).translationY = DisplayUtil.dpToPx((1f - animationProgress) * enterAnimationTranslationAmount).toFloat()
            }
        }

        bgDimAlphaAnimator.apply {
            duration = enterAnimationDuration
            // Adding 0 keeps the dim, result image, close button and title starting at 0 ms.
            startDelay += 0L
            this.interpolator = interpolator
            addUpdateListener {
                val backgroundAlpha = it.animatedValue as Float
                requireView().findViewById<View>(ViewIds.backgroundDim).alpha = backgroundAlpha
                requireView().findViewById<AppCompatImageView>(ViewIds.resultImg).alpha = backgroundAlpha
                requireView().findViewById<FrameLayout>(ViewIds.buttonClose).alpha = backgroundAlpha
                requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).alpha = backgroundAlpha
                requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).translationY = DisplayUtil.dpToPx((1f - backgroundAlpha) * enterAnimationTranslationAmount).toFloat()
            }
        }

        // Its values and duration are set later, depending on the reward type and outcome, and
        // setIntValues makes animatedValue an Int.
        myInitialRubyAmountAnimator.interpolator = interpolator
        myInitialRubyAmountAnimator.addUpdateListener {
            val myRubyCurrentAmount = it.animatedValue as Int
            requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(myRubyCurrentAmount.toLong())
        }

        competitorInitialRubyAmountAnimator.interpolator = interpolator
        // This animator moves the reward back from the competitor to this streamer. With
        // competitorRuby 50, a reward of 30 and myRuby 100, it runs from 80 to 50; rewardAmount
        // falls from 30 to 0, so this streamer's count rises from 70 to 100 at the same time.
        competitorInitialRubyAmountAnimator.addUpdateListener {
            val competitorRubyCurrentAmount = it.animatedValue as Int
            val rewardAmount = competitorRubyCurrentAmount - competitorRuby
            requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(myRuby - rewardAmount)
            requireView().findViewById<AppCompatTextView>(ViewIds.competitorRubyCount).text = CountFormatter.formatCount(competitorRubyCurrentAmount.toLong())
        }

        fanInfoAppearAnimator.apply {
            duration = enterAnimationDuration
            startDelay += enterAnimationStartInterval * 3
            this.interpolator = interpolator
            addUpdateListener {
                val animationProgress = it.animatedValue as Float
                requireView().findViewById<LinearLayout>(ViewIds.fanInfoContainer).alpha = animationProgress
                requireView().findViewById<LinearLayout>(ViewIds.fanInfoContainer).translationY = DisplayUtil.dpToPx((1f - animationProgress) * enterAnimationTranslationAmount).toFloat()
            }
        }

        // True only for a WINNER win; the competitor counter joins the set only in that case.
        var competitorRubyAnimation = false
        val longAmount = 1000L
        when (pKRewardType) {
            PKRewardType.WINNER -> when (result) {
                DuelOutcome.Win -> {
                    // Counts above 20 take 1000 ms and smaller ones 500 ms, and this threshold is
                    // used in every branch.
                    myInitialRubyAmountAnimator.duration = if (myRuby > 20L) longAmount else enterAnimationDuration
                    // This streamer first counts up to its total without the reward, for example 0
                    // to 70 for myRuby 100 and a reward of 30.
                    myInitialRubyAmountAnimator.setIntValues(0, myRuby.toInt() - winnerRubyReward.toInt())
                    competitorInitialRubyAmountAnimator.duration = if (competitorRuby > 20L) longAmount else enterAnimationDuration
                    // The competitor counter waits for this streamer's counter plus 1000 ms, so
                    // with myRuby 100 it starts at 1000 + 1000 = 2000 ms and the two never write
                    // resultRubyCount at the same time.
                    competitorInitialRubyAmountAnimator.startDelay = myInitialRubyAmountAnimator.duration + competitorRubyAnimationDelay
                    competitorInitialRubyAmountAnimator.setIntValues((competitorRuby + winnerRubyReward).toInt(), competitorRuby.toInt())
                    competitorRubyAnimation = true
                }
                DuelOutcome.Lose -> {
                    myInitialRubyAmountAnimator.duration = if (myRuby > 20L) longAmount else enterAnimationDuration
                    // On a WINNER loss, this streamer's count drains from myRuby +
                    // winnerRubyReward to 0.
                    myInitialRubyAmountAnimator.setIntValues((myRuby + winnerRubyReward).toInt(), 0)
                }
                DuelOutcome.Draw -> {
                    myInitialRubyAmountAnimator.duration = if (myRuby > 20L) longAmount else enterAnimationDuration
                    // On a draw, and in the INDIVIDUAL branch below, the count simply rises from 0
                    // to myRuby.
                    myInitialRubyAmountAnimator.setIntValues(0, myRuby.toInt())
                }
            }
            else -> {
                myInitialRubyAmountAnimator.duration = if (myRuby > 20L) longAmount else enterAnimationDuration
                myInitialRubyAmountAnimator.setIntValues(0, myRuby.toInt())
            }
        }

        val animatorSet = AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                // Writes the final state directly, so a set ended early by onPause or
                // prepareEnterAnimation still leaves the correct values on screen.
                override fun onAnimationEnd(animation: Animator?) {
                    requireView().findViewById<View>(ViewIds.backgroundDim).alpha = 1f
                    requireView().findViewById<AppCompatImageView>(ViewIds.resultImg).alpha = 1f
                    requireView().findViewById<FrameLayout>(ViewIds.buttonClose).alpha = 1f
                    requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).alpha = 1f
                    requireView().findViewById<AppCompatTextView>(ViewIds.resultTitle).translationY = 0f
                    requireView().findViewById<LinearLayout>(ViewIds.streamerInfoContainer).alpha = 1f
                    requireView().findViewById<LinearLayout>(ViewIds.streamerInfoContainer).translationY = 0f
                    requireView().findViewById<LinearLayout>(ViewIds.resultRubyContainer).alpha = 1f
                    requireView().findViewById<LinearLayout>(ViewIds.resultRubyContainer).translationY = 0f
                    requireView().findViewById<AppCompatTextView>(ViewIds.resultRubyCount).text = CountFormatter.formatCount(myRuby)
                    requireView().findViewById<AppCompatTextView>(ViewIds.competitorRubyCount).text = CountFormatter.formatCount(competitorRuby)
                    requireView().findViewById<LinearLayout>(ViewIds.fanInfoContainer).alpha = 1f
                    requireView().findViewById<LinearLayout>(ViewIds.fanInfoContainer).translationY = 0f
                    startAnimator = null
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })

            // playTogether starts every child at once; the gaps come from each child's own
            // startDelay.
            if (competitorRubyAnimation) {
                playTogether(bgDimAlphaAnimator, myInitialRubyAmountAnimator, competitorInitialRubyAmountAnimator, streamerInfoAppearAnimator, rewardAppearAnimator, fanInfoAppearAnimator)
            } else {
                playTogether(bgDimAlphaAnimator, myInitialRubyAmountAnimator, streamerInfoAppearAnimator, rewardAppearAnimator, fanInfoAppearAnimator)
            }
        }
        animatorSet.start()
        // Stored so onPause and prepareEnterAnimation can end it early.
        startAnimator = animatorSet
    }

    companion object {
        private val TAG = PkResultDialogFragment::class.java.simpleName
        private const val ARG_DOWNLOAD_BASE_PATH = "arg.downloadBasePath"
        private const val ARG_PK_RESULT_INFO = "arg_pk_result_info"
        private const val ARG_PK_REWARD_TYPE = "arg_pk_reward_type"
        private const val ARG_IS_INVITER_STREAM = "arg_is_inviter_stream"
        private const val ARG_STREAMER_NAME = "arg_streamer_name"
        private const val ARG_STREAMER_PROFILE_URL = "arg_streamer_url"
        private const val ARG_COMPETITOR_PROFILE_URL = "arg_competitor_url"
        /**
         * The stagger between appearing rows: 500 / 6 gives 83 ms with Long division.
         */
        private const val enterAnimationStartInterval = 500L / 6
        private const val enterAnimationDuration = 500L
        private const val enterLongAnimationDuration = 1000L
        /**
         * Used in dp and converted to pixels at each use.
         */
        private const val enterAnimationTranslationAmount = 38f
        private const val competitorRubyAnimationDelay = 1000L
        private const val winApng = "pk/result/17_result_popup_win_half.png"
        private const val loseApng = "pk/result/17_result_popup_lose_half.png"

        /**
         * Puts every input into the arguments Bundle before showing, so onCreate reads the same
         * values when the framework recreates the fragment.
         */
        @JvmStatic
        fun show(
                manager: FragmentManager,
                downloadBasePath: String?,
                pkGameResultView: PKGameResultView?,
                pKRewardType: PKRewardType?,
                isInviter: Boolean,
                streamerName: String?,
                streamerProfileUrl: String?,
                competitorProfileUrl: String?,
                tag: String?
        ) {
            val dialog = PkResultDialogFragment()
            val args = Bundle()
            args.putString(ARG_DOWNLOAD_BASE_PATH, downloadBasePath)
            args.putSerializable(ARG_PK_RESULT_INFO, pkGameResultView)
            args.putSerializable(ARG_PK_REWARD_TYPE, pKRewardType)
            args.putBoolean(ARG_IS_INVITER_STREAM, isInviter)
            args.putString(ARG_STREAMER_NAME, streamerName)
            args.putString(ARG_STREAMER_PROFILE_URL, streamerProfileUrl)
            args.putString(ARG_COMPETITOR_PROFILE_URL, competitorProfileUrl)
            dialog.arguments = args
            // The tag is passed to the FragmentManager so the caller can find this dialog again.
            dialog.show(manager, tag)
        }
    }
}
