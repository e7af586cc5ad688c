/*
 * Shows a two-option debate poll as a borderless dialog, either as a voting view while the debate
 * runs or as a results view once it has ended. The companion's show() either creates the dialog
 * from a DebatePollInfoView or, if one is already attached under TAG, switches that instance to
 * results. The poll snapshot in debatePollInfoView is the shared state: every binding, percentage
 * and participant count reads from it, and submitting an answer or closing the poll replaces it
 * with the server's reply. Both requests run in the view model's coroutine scope, and their
 * callbacks report the outcome to other components through EventBus FragmentEvents.
 */
package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.caller.PrimaryApiCaller
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.PollIdRequest
import com.linecorp.linecast.apiclient.p7model.PollOptionView
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.billing2.FragmentUtils.showDialogFragment
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel
import com.linecorp.linecast.ui.p7player.multiguest.PollIdSender
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.live.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.math.ceil
import kotlin.math.floor

class MultiGuestDebateFragment: DialogFragment() {

    companion object {
        const val TAG = "MultiGuestDebateFragment"
        private const val ARG_DEBATE_POLL_INFO_VIEW = "arg.debatePollInfoView"
        private const val ARG_AS_STREAMER = "arg.asStreamer"
        private const val ARG_NEED_RESULT_EFFECT = "arg.needResultEffect"

        /**
         * Option positions in the poll's options list, typed Long so they can be compared directly
         * with selectedIndex and sent in PollSubmitAnswerRequest.
         */
        private const val SELECTED_INDEX_OF_OPTION_A = 0L
        private const val SELECTED_INDEX_OF_OPTION_B = 1L

        fun show(manager: FragmentManager, debatePollInfoView: DebatePollInfoView,
                  asStreamer: Boolean, needResultEffect: Boolean) {
            Logger.d(TAG, "show() isShowing=${isShowing(manager)}, asStreamer=${asStreamer}, debatePollInfoView=${debatePollInfoView}")
            // Only one instance is kept, found by TAG; a second call never adds another dialog.
            val existFragment = findFragment(manager)
            if (existFragment != null) {
                Logger.d(TAG, "It is already shown.")
                // An already shown dialog is updated only when the new snapshot has ended, so
                // in-progress updates for a shown dialog are dropped here; viewers, but not the
                // streamer, get a toast when the poll turns from running to ended.
                if (debatePollInfoView.isDebateInProgress().not()) {
                    existFragment.changeToResultView(debatePollInfoView) {
                        if (!asStreamer) {
                            UiUtil.showToast(existFragment.getString(R.string.liveglobal_poll_toast_pollended))
                        }
                    }
                }
                return
            }

            val newFragment = MultiGuestDebateFragment()
            // The snapshot and flags travel as arguments so that onCreate can read them back when
            // the fragment is created.
            newFragment.arguments = Bundle().apply {
                putSerializable(ARG_DEBATE_POLL_INFO_VIEW, debatePollInfoView)
                putBoolean(ARG_AS_STREAMER, asStreamer)
                putBoolean(ARG_NEED_RESULT_EFFECT, needResultEffect)
            }
            showDialogFragment(manager, newFragment, TAG)
        }

        private fun isShowing(manager: FragmentManager): Boolean {
            return findFragment(manager) != null
        }

        private fun findFragment(manager: FragmentManager): MultiGuestDebateFragment? {
            return manager.findFragmentByTag(TAG) as MultiGuestDebateFragment?
        }
    }

    /**
     * Posted on the default EventBus after a successful submit or close, carrying the poll
     * snapshot the server returned.
     */
    data class FragmentEvent(val type: FragmentEventType, val debatePollInfoView: DebatePollInfoView) {

        enum class FragmentEventType {
            SUBMIT_ANSWER,
            CLOSE_POLL
        }

    }

    private lateinit var multiGuestViewModel: MultiAudioViewModel

    private lateinit var debatePollInfoView: DebatePollInfoView

    /**
     * Defaults to streamer mode when no arguments are present; only the streamer sees and can use
     * the close-poll button.
     */
    private var asStreamer: Boolean = true

    /**
     * When true, the results view plays its one-shot effect animation; changeToResultView can also
     * set it.
     */
    private var needResultEffect: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast assumes arguments carry the snapshot put there by show(); with nothing stored
        // there it throws.
        debatePollInfoView = arguments?.getSerializable(ARG_DEBATE_POLL_INFO_VIEW) as DebatePollInfoView
        asStreamer = arguments?.getBoolean(ARG_AS_STREAMER) ?: true
        needResultEffect = arguments?.getBoolean(ARG_NEED_RESULT_EFFECT) ?: false

        multiGuestViewModel = ViewModelProvider(this).get(MultiAudioViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_guest_debate, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog builds the dialog, or the dialog would
        // not use the frameless poll style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle)

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout is chosen once here from the snapshot's state; later switches to results go
        // through changeToResultView.
        if (debatePollInfoView.isDebateInProgress()) {
            bindParticipateView()
        } else {
            bindResultView()
        }
    }

    private fun bindParticipateView() {
        val backgroundView = view!!.findViewById<RelativeLayout>(ViewIds.rootView)
        // Tapping the background or the close icon only dismisses the dialog; the poll itself
        // keeps running.
        backgroundView.setOnClickListener { dismissAllowingStateLoss() }

        val closeView = view!!.findViewById<ImageView>(ViewIds.close)
        closeView.setOnClickListener { dismissAllowingStateLoss() }

        val questionView = view!!.findViewById<TextView>(ViewIds.subjectView)
        questionView.text = debatePollInfoView.question

        val closePollBtn = view!!.findViewById<TextView>(ViewIds.closePollView)
        // The listener is attached only for the streamer, and the button is hidden for everyone
        // else.
        if (asStreamer) {
            closePollBtn.setOnClickListener { closePoll() }
        }
        closePollBtn.visibility = if (asStreamer) View.VISIBLE else View.GONE

        val descriptionView = view!!.findViewById<TextView>(ViewIds.descriptionView)
        descriptionView.text = getString(R.string.liveglobal_pollhistory_desc_anonymousvotes)
        // The anonymous-votes notice appears only for anonymous polls.
        descriptionView.visibility = if (debatePollInfoView.anonymous) View.VISIBLE else View.GONE

        // Shared binder for both options: it finds the option by index, shows its share of all
        // votes, and hides percentages while nobody has voted; an index beyond the options list
        // leaves that view unbound.
        val bindOptionToUi = { optionView: MultiGuestDebateOptionView, selectedIndex: Long, progressBarId: Int ->
            val numberOfParticipants = getNumberOfParticipants()
            val optionPollView = getPollOptionView(selectedIndex)
            if (optionPollView != null) {
                MultiGuestDebateOptionView.bindOptionTo(optionView, optionPollView.name, getPercentage(optionPollView.count, numberOfParticipants), progressBarId)
                optionView.setPercentageVisible(numberOfParticipants != 0L)
            }
        }

        val optionViewA = view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA)
        bindOptionToUi(optionViewA, SELECTED_INDEX_OF_OPTION_A, R.drawable.selector_multiguest_debate_optoin_a_progressbar)

        val optionViewB = view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB)
        bindOptionToUi(optionViewB, SELECTED_INDEX_OF_OPTION_B, R.drawable.selector_multiguest_debate_optoin_b_progressbar)

        // Each option submits its own index; submitAnswer ignores a tap on the option already
        // chosen.
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).setOnClickListener { submitAnswer(
            SELECTED_INDEX_OF_OPTION_A) }
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).setOnClickListener { submitAnswer(
            SELECTED_INDEX_OF_OPTION_B) }

        val selectedIndex = debatePollInfoView.selectedIndex
        // A viewer who has already voted sees the chosen option highlighted and percentages shown
        // right away.
        if (selectedIndex != null) {
            updatePercentage()
        }
    }

    private fun bindResultView() {
        val backgroundView = view!!.findViewById<RelativeLayout>(ViewIds.rootView)
        backgroundView.setOnClickListener { dismissAllowingStateLoss() }

        val closeView = view!!.findViewById<ImageView>(ViewIds.close)
        closeView.setOnClickListener { dismissAllowingStateLoss() }

        val questionView = view!!.findViewById<TextView>(ViewIds.subjectView)
        questionView.text = debatePollInfoView.question

        val closePollBtn = view!!.findViewById<TextView>(ViewIds.closePollView)
        closePollBtn.visibility = View.GONE

        // In results mode the description shows the participant count, where the plural form is
        // picked with the count converted to Int.
        view!!.findViewById<TextView>(ViewIds.descriptionView).also { descTextView ->
            val participants = getNumberOfParticipants()
            val participantsQuantityText = resources.getQuantityString(R.plurals.liveglobal_poll_desc_participatedusers, participants.toInt(), CountFormatter.formatCount(participants))
            descTextView.text = participantsQuantityText
            descTextView.visibility = View.VISIBLE
        }

        // Binds an option as a finished result: percentage always visible and tapping disabled.
        val bindOptionToUi = { optionView: MultiGuestDebateOptionView, selectedIndex: Long, progressBarId: Int ->
            val numberOfParticipants = getNumberOfParticipants()
            val optionPollView = getPollOptionView(selectedIndex)
            if (optionPollView != null) {
                val percentage = getPercentage(optionPollView.count, numberOfParticipants)
                optionView.bindOption(optionPollView.name, percentage, false, progressBarId)
                optionView.setPercentageVisible(true)
                optionView.setOnClickListener(null)
            }
        }

        val optionViewA = view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA)
        bindOptionToUi(optionViewA, SELECTED_INDEX_OF_OPTION_A, R.drawable.multiguest_debate_progressbar_select_option_a)

        val optionViewB = view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB)
        bindOptionToUi(optionViewB, SELECTED_INDEX_OF_OPTION_B, R.drawable.multiguest_debate_progressbar_select_option_b)

        // Clearing listeners again here also covers an option the binder skipped because its index
        // was missing.
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).setOnClickListener(null)
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).setOnClickListener(null)

        // The effect view becomes visible and its AnimationDrawable plays once; a drawable that is
        // already running is not restarted.
        if (needResultEffect) {
            view!!.findViewById<ImageView>(ViewIds.resultEffectView).also { resultEffectView ->
                resultEffectView.visibility = View.VISIBLE

                val drawable = resultEffectView.drawable
                if (drawable is AnimationDrawable && drawable.isRunning.not()) {
                    drawable.isOneShot = true
                    drawable.start()
                }
            }
        }
    }

    /**
     * Assumes the fragment's view exists, since it calls view!! directly and through
     * bindResultView.
     */
    private fun changeToResultView(debatePollInfoView: DebatePollInfoView, notifyClosedStatusChanged: (() -> Unit)? = null) {
        Logger.d(TAG, "changeToResultView() prev=${this.debatePollInfoView.isDebateInProgress()}, curr=${debatePollInfoView.isDebateInProgress()}")
        // Only a change from running to ended fires the effect and the optional callback, for
        // example a viewer's toast from show(); an ended snapshot replacing another ended one of
        // the same poll just rebinds.
        if (this.debatePollInfoView.isDebateInProgress() && debatePollInfoView.isDebateInProgress().not()) {
            needResultEffect = true
            notifyClosedStatusChanged?.invoke()
        }

        // A result for a different poll also gets the effect: the effect view is hidden first, and
        // bindResultView then shows it and starts the animation again because needResultEffect is
        // now true.
        if (debatePollInfoView.isDebateInProgress().not() && this.debatePollInfoView.pollId != debatePollInfoView.pollId) {
            needResultEffect = true
            view!!.findViewById<ImageView>(ViewIds.resultEffectView).also {
                it.visibility = View.GONE
            }
        }
        // The new snapshot must be stored before binding, because bindResultView reads every value
        // from the field.
        this.debatePollInfoView = debatePollInfoView

        bindResultView()
    }

    private fun updatePercentage() {
        val numberOfParticipants = getNumberOfParticipants()
        // With no votes at all, nothing is highlighted and the option views keep their current
        // state.
        if (numberOfParticipants == 0L) {
            Logger.d(TAG, "No one participated.")
            return
        }

        val percentageOfOptionA = getPercentage(getPollOptionView(SELECTED_INDEX_OF_OPTION_A)?.count ?: 0, numberOfParticipants)
        val percentageOfOptionB = getPercentage(getPollOptionView(SELECTED_INDEX_OF_OPTION_B)?.count ?: 0, numberOfParticipants)
        // The chosen option is marked with select and the other with deselect; a null or other
        // selectedIndex marks neither, though percentages are still shown below.
        when (debatePollInfoView.selectedIndex) {
            SELECTED_INDEX_OF_OPTION_A -> {
                view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).select(percentageOfOptionA)
                view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).deselect(percentageOfOptionB)

            }
            SELECTED_INDEX_OF_OPTION_B -> {
                view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).deselect(percentageOfOptionA)
                view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).select(percentageOfOptionB)
            }
        }

        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).setPercentageVisible(true)
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).setPercentageVisible(true)
    }

    private fun getPollOptionView(selectedIndex: Long): PollOptionView? {
        // Guards against polls with fewer options than expected, e.g. an options list of size 1
        // asked for index 1 gives null; callers then treat the option as missing or as count 0.
        if (selectedIndex >= debatePollInfoView.options.size) {
            Logger.d(TAG, "selectedIndex=${selectedIndex}, optionCount=${debatePollInfoView.options.size}")
            return null
        }
        return debatePollInfoView.options[selectedIndex.toInt()]
    }

    private fun getNumberOfParticipants(): Long {
        // The participant total is the sum of all option counts, so an empty options list gives 0,
        // which the binders use to hide percentages.
        return debatePollInfoView.options.map {
            return@map it.count
        }.sum()
    }

    private fun submitAnswer(selectedIndex: Long) {
        // Re-selecting the current choice sends no request.
        if (debatePollInfoView.selectedIndex == selectedIndex) {
            return
        }

        // Both options stay disabled while the request is pending so a second tap cannot send a
        // competing answer; the callback turns them back on.
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).isEnabled = false
        view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).isEnabled = false

        val request = PollSubmitAnswerRequest(debatePollInfoView.pollId, selectedIndex)
        // The coroutine runs in the view model's scope and can finish after this fragment's view
        // is gone, hence the view == null check before any view access.
        multiGuestViewModel.viewModelScope.launch(block = MultiAudioViewModel.PollAnswerSubmitter(request) {
            if (view == null) return@PollAnswerSubmitter
            if (it.isSuccess) {
                val dpView = it.getOrNull()?.result
                if (dpView != null) {
                    // The server's snapshot replaces the local one so that the counts and
                    // selectedIndex used by updatePercentage are current.
                    debatePollInfoView = dpView
                    view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).animatable = true
                    view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).animatable = true
                    updatePercentage()
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.SUBMIT_ANSWER, dpView))
                }
            } else {
                // On failure the error is shown as a toast and the dialog is closed; a success
                // with no result changes nothing but re-enables the options.
                handleError(it.exceptionOrNull())
                dismissAllowingStateLoss()
            }

            view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionA).isEnabled = true
            view!!.findViewById<MultiGuestDebateOptionView>(ViewIds.debateOptionB).isEnabled = true
        })
    }

    private fun closePoll() {
        // Reachable only from the streamer's close-poll button.
        val request = PollIdRequest(debatePollInfoView.pollId)
        multiGuestViewModel.viewModelScope.launch(block = PollIdSender(request) {
            if (view == null) return@PollIdSender
            if (it.isSuccess) {
                val dpView = it.getOrNull()?.result
                if (dpView != null) {
                    // No callback is passed, so the streamer gets no poll-ended toast; the result
                    // effect still plays because the poll has just moved from running to ended.
                    changeToResultView(dpView)
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.CLOSE_POLL, dpView))
                }
            } else {
                handleError(it.exceptionOrNull())
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * A null throwable shows nothing; otherwise the toast text is either the poll-ended string or
     * the message ErrorMapper gives for the error.
     */
    private fun handleError(throwable: Throwable?) {
        throwable?.also { ex ->
            if (ex is HeaderResponse) {
                (ex as Throwable).message
            } else {
                UiUtil.showToast(getString(if (ex is PrimaryApiCaller) {
                    R.string.liveglobal_poll_toast_pollended
                } else {
                    ErrorMapper.messageForError(ex)
                }))
            }
        }
    }

    // Rounds up from 50% on, down below it.
    private fun getPercentage(count: Long, totalCount: Long): Int {
        // A zero count returns 0 before dividing, so an option without votes never divides by a
        // zero total.
        if (count == 0L) {
            return 0
        }

        // Example with counts 1 and 2 out of 3: 33.33 floors to 33 and 66.67 ceils to 67, giving
        // 100 in total; a 1 and 1 split gives 50 and 50.
        return (count * 100f / totalCount).let {
            if (it >= 50) {
                ceil(it)
            } else {
                floor(it)
            }.toInt()
        }
    }

}
