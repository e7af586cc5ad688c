/*
 * Dialog for a host to enter a poll subject and two options, with an anonymous checkbox. It shows
 * a progress view while recommended subjects load through the view model, then shows the form,
 * possibly with a subject already filled in. The done button and the keyboard's done action share
 * one rule: register a poll on the existing talk when a talkId argument was given, or otherwise
 * request a new DEBATE talk that carries the poll. On success the result is posted on EventBus as
 * a FragmentEvent and the dialog closes. Errors either close the dialog or keep it open for
 * editing.
 */
package com.linecorp.linecast.p7creator2.multiguest.debate

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jakewharton.rxbinding.widget.RxTextView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.caller.SecondaryApiCaller
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.DebatePollRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType
import com.linecorp.linecast.billing2.FragmentUtils
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.component.CustomMultiLineEditText
import com.linecorp.linecast.ui.p7player.multiguest.DebatePollSubmitCoroutine
import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel
import com.linecorp.linecast.ui.p7player.multiguest.VoidCallSender
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.live.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import com.linecorp.linecast.apiclient.p7model.RecommendSubjectView
import kotlin.random.Random

class MultiGuestDebateInputFragment : DialogFragment() {

    /**
     * Stays empty if the argument bundle or the stream id is missing, and is sent as is in every
     * request.
     */
    private var streamId: String = ""
    private lateinit var multiGuestViewModel: MultiAudioViewModel
    /**
     * A null value selects changeTalkTypeWithPoll and any value selects registerPoll. The value is
     * also copied into the DebatePollRequest.
     */
    internal var talkId: Long? = null
    /**
     * Filled only by SubjectsLoadedCallback. Entries feed the option dialog, and their labels are
     * compared with the subject text to pick the tracking label.
     */
    internal val recommendedSubjectList = ArrayList<LabeledRunnable>()

    /**
     * Posted on the default EventBus after a successful request. Only the payload field that
     * matches the type is set. equals and hashCode compare all three fields, so two events with
     * equal contents are equal.
     */
    class FragmentEvent(val type: FragmentEventType, val debatePollInfo: DebatePollInfoView? = null, val multiAudioTalkInfoView: MultiAudioTalkInfoView? = null) {
        enum class FragmentEventType {
            CHANGE_TALK_TYPE,
            REGISTER_POLL
        }

        override fun equals(other: Any?): Boolean {
            return if (this === other) true else other is FragmentEvent
                    && type == other.type && debatePollInfo == other.debatePollInfo
                    && multiAudioTalkInfoView == other.multiAudioTalkInfoView
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (debatePollInfo?.hashCode() ?: 0)
            result = 31 * result + (multiAudioTalkInfoView?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FragmentEvent(type=$type, debatePollInfo=$debatePollInfo, multiAudioTalkInfoView=$multiAudioTalkInfoView)"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            streamId = it.getString(ARG_STREAM_ID) ?: ""
            // getLong returns 0 for a missing key, so the containsKey check keeps talkId null when
            // no talk id was passed.
            if (it.containsKey(ARG_TALK_ID)) {
                talkId = it.getLong(ARG_TALK_ID)
            }
        }
        // Scoped to this fragment, so requests launched in its viewModelScope are tied to this
        // dialog's view model.
        multiGuestViewModel = ViewModelProvider(this).get(MultiAudioViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_guest_debate_input, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style has to be set before super.onCreateDialog builds the dialog, or it would not
        // be applied.
        setStyle(STYLE_NO_FRAME, R.style.P7PollDialogStyle)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // bindView and loadRecommendSubjectList both use view!!, which is set by this point
        // because onCreateView has already returned the inflated layout.
        bindView()
        loadRecommendSubjectList()
    }

    private fun bindView() {
        view!!.findViewById<ImageView>(ViewIds.close).setOnClickListener {
            KeyboardUtils.hideKeyboardFromView(activity, view!!.findViewById(ViewIds.subjectEditText))
            dismissAllowingStateLoss()
        }
        view!!.findViewById<ImageView>(ViewIds.cmsBtn).setOnClickListener {
            LineCastApp.getEventTracker().logActionWithTarget("Debate_AudioPanel_Host", "PollPopup_Detail", "HotTopic_Click")
            UiUtil.showOptionDialog(context, *recommendedSubjectList.toTypedArray())
        }
        view!!.findViewById<TextView>(ViewIds.poll_done).setOnClickListener {
            // Chooses the same action as the keyboard's done handler. The button is only clickable
            // after updateDoneButton has enabled it.
            talkId.let {
                if (it == null) {
                    changeTalkTypeWithPoll()
                } else {
                    registerPoll()
                }
            }
        }
        view!!.findViewById<TextView>(ViewIds.checkBoxDescription).setOnClickListener {
            // Tapping the description text flips the checkbox, so the label acts as part of the
            // checkbox.
            view!!.findViewById<AppCompatCheckBox>(ViewIds.anonymousCheckBox).setChecked(!view!!.findViewById<AppCompatCheckBox>(ViewIds.anonymousCheckBox).isChecked)
        }

        view!!.findViewById<EditText>(ViewIds.optionEditA).setHint(getString(R.string.liveglobal_createpoll_placeholder_enteroption, "1"))
        view!!.findViewById<EditText>(ViewIds.optionEditB).setHint(getString(R.string.liveglobal_createpoll_placeholder_enteroption, "2"))
        view!!.findViewById<ImageView>(ViewIds.optionDeleteA).setOnClickListener { view!!.findViewById<EditText>(ViewIds.optionEditA).setText("") }
        view!!.findViewById<ImageView>(ViewIds.optionDeleteB).setOnClickListener { view!!.findViewById<EditText>(ViewIds.optionEditB).setText("") }

        // Assigning filters replaces any filters the EditText already had with this single length
        // filter.
        addMaxLengthFilter(view!!.findViewById<EditText>(ViewIds.subjectEditText), MAX_SUBJECT_TEXT_LENGTH)
        addMaxLengthFilter(view!!.findViewById<EditText>(ViewIds.optionEditA), MAX_OPTION_TEXT_LENGTH)
        addMaxLengthFilter(view!!.findViewById<EditText>(ViewIds.optionEditB), MAX_OPTION_TEXT_LENGTH)

        addOnEditorAction(view!!.findViewById(ViewIds.subjectEditText))
        addOnEditorAction(view!!.findViewById(ViewIds.optionEditA))
        addOnEditorAction(view!!.findViewById(ViewIds.optionEditB))
        addTextChangeEvent(view!!.findViewById(ViewIds.subjectEditText))
        // The delete icon is hidden while the option field is empty and shown as soon as it has
        // text.
        addTextChangeEvent(
            view!!.findViewById<EditText>(ViewIds.optionEditA),
            { isEmpty -> view!!.findViewById<ImageView>(ViewIds.optionDeleteA).visibility = if (isEmpty) View.GONE else View.VISIBLE })
        addTextChangeEvent(view!!.findViewById<EditText>(ViewIds.optionEditB),
            { isEmpty -> view!!.findViewById<ImageView>(ViewIds.optionDeleteB).visibility = if (isEmpty) View.GONE else View.VISIBLE })
    }

    private fun loadRecommendSubjectList() {
        // Hides the form until SubjectsLoadedCallback calls showContentView. That callback reaches
        // the content view on both success and failure.
        showProgressView()
        val callback = SubjectsLoadedCallback()
        // SubjectsLoadedCallback is an inner class, so it can call the internal showContentView and
        // fill recommendedSubjectList.
        multiGuestViewModel.viewModelScope.launch(block = VoidCallSender(callback))
    }

    private fun addTextChangeEvent(b: EditText, c: ((Boolean) -> Unit)? = null) {
        RxTextView.afterTextChangeEvents(b).subscribe {
            // Line breaks are replaced with spaces so the input stays on one line
            val text = it.editable()!!.replace("\\n".toRegex(), " ")
            // When a newline was replaced, setText fires another after-text event. That second
            // pass finds no newline and takes the else branch, so the button state and the
            // callback always see the cleaned text.
            if (!TextUtils.equals(it.editable(), text)) {
                b.setText(text)
            } else {
                updateDoneButton()
                // The callback gets the emptiness of the untrimmed text, so an option of only
                // spaces still shows its delete icon.
                c?.invoke(TextUtils.isEmpty(it.editable()))
            }
        }
    }

    private fun addOnEditorAction(b: EditText) {
        b.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboardFromView(activity, b)
                // The keyboard's done action goes through the same enabled check as the button,
                // and picks the same action from talkId.
                if (view!!.findViewById<TextView>(ViewIds.poll_done).isEnabled) {
                    if (talkId == null) changeTalkTypeWithPoll() else registerPoll()
                }
                // Returning true consumes the done action. Any other action returns false so the
                // default handling runs.
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }
    }

    private fun addMaxLengthFilter(editText: EditText, maxLength: Int) {
        editText.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(maxLength) {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // LengthFilter returns null when the input fits, and the toast only shows on a
                // non-null result. For example, with a maximum of 13 and 12 characters present,
                // pasting "abc" keeps only "a" and shows the toast.
                return super.filter(source, start, end, dest, dstart, dend)?.also {
                    UiUtil.showToast(getString(R.string.player_chat_content_exceed))
                }
            }
        })
    }

    private fun updateDoneButton() {
        val doneButton = view!!.findViewById<TextView>(ViewIds.poll_done)
        // All three fields must be non-empty after trimming. A field with only spaces keeps the
        // button disabled.
        val isDisabled = TextUtils.isEmpty(view!!.findViewById<EditText>(ViewIds.optionEditA).text.trim())
                || TextUtils.isEmpty(view!!.findViewById<EditText>(ViewIds.optionEditB).text.trim())
                || TextUtils.isEmpty(view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).text?.trim())
        doneButton.isEnabled = !isDisabled
    }

    private fun registerPoll() {
        // The options are compared after trimming and with case kept, so "Yes " and "Yes" are
        // duplicates but "Yes" and "yes" are not. A duplicate stops here with a toast, before any
        // request or tracking.
        if (TextUtils.equals(view!!.findViewById<EditText>(ViewIds.optionEditA).text.trim(),
                        view!!.findViewById<EditText>(ViewIds.optionEditB).text.trim())) {
            UiUtil.showToast(getString(R.string.liveglobal_createpoll_desc_duplicateoptions))
            return
        }

        val request = createDebatePollRequest()
        // The target is built from two parts, for example "Create_Anonymous_On_UseHotTopic".
        // UseHotTopic is chosen only when the subject text exactly equals a recommended label, and
        // WriteOwnTopic otherwise.
        LineCastApp.getEventTracker().logActionWithTarget("Debate_AudioPanel_Host", "PollPopup_Detail",
                (if (request.anonymous) "Create_Anonymous_On" else "Create_Anonymous_Off") + "_" +
                        (recommendedSubjectList.firstOrNull { it.label == view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).text.toString() }
                                ?.let { "UseHotTopic" } ?: "WriteOwnTopic"))
        // On success the event is posted only when the container holds a result, but the dialog
        // closes either way. On failure, handleError decides whether the dialog stays open.
        multiGuestViewModel.viewModelScope.launch(block = DebatePollSubmitCoroutine(request) { result: Result<ResultContainer<DebatePollInfoView>> ->
            result
                    .onSuccess {
                        it.result?.let { pollInfo ->
                            EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.REGISTER_POLL, debatePollInfo = pollInfo))
                        }
                        close()
                    }
                    .onFailure { handleError(it) }
        })
    }

    private fun changeTalkTypeWithPoll() {
        // Runs the same duplicate check as registerPoll, so both paths reject equal options before
        // building a request.
        if (TextUtils.equals(view!!.findViewById<EditText>(ViewIds.optionEditA).text.trim(),
                        view!!.findViewById<EditText>(ViewIds.optionEditB).text.trim())) {
            UiUtil.showToast(getString(R.string.liveglobal_createpoll_desc_duplicateoptions))
            return
        }

        val debatePollRequest = createDebatePollRequest()

        // Requests the DEBATE talk type with the poll request nested in it. The poll request's
        // talkId is null here, because this path only runs when there is no talk id.
        val request = MultiAudioTalkRequest(
            streamId = streamId,
            talkType = MultiAudioTalkType.DEBATE,
            debatePollRequest = debatePollRequest
        )

        LineCastApp.getEventTracker().logActionWithTarget("Debate_AudioPanel_Host", "PollPopup_Detail",
            (if (debatePollRequest.anonymous) "Create_Anonymous_On" else "Create_Anonymous_Off") + "_" +
                    (recommendedSubjectList.firstOrNull { it.label == view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).text.toString() }
                        ?.let { "UseHotTopic" } ?: "WriteOwnTopic"))
        // On success this posts a CHANGE_TALK_TYPE event carrying the talk info, instead of
        // REGISTER_POLL.
        multiGuestViewModel.requestTalk(request) { result: Result<ResultContainer<MultiAudioTalkInfoView>> ->
            result
                .onSuccess {
                    it.result?.let { talkInfo ->
                        EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.CHANGE_TALK_TYPE, multiAudioTalkInfoView = talkInfo))
                    }
                    close()
                }
                .onFailure { handleError(it) }
        }
    }

    /**
     * Builds the request shared by both submit paths. The options are trimmed and always ordered A
     * then B, and the question is the trimmed subject text.
     */
    private fun createDebatePollRequest(): DebatePollRequest {
        val options = ArrayList<String>()
        options.add(view!!.findViewById<EditText>(ViewIds.optionEditA).text.trim().toString())
        options.add(view!!.findViewById<EditText>(ViewIds.optionEditB).text.trim().toString())
        return DebatePollRequest(
            streamId = streamId,
            talkId = talkId,
            question = view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).text?.trim().toString(),
            options = options,
            anonymous = view!!.findViewById<AppCompatCheckBox>(ViewIds.anonymousCheckBox).isChecked
        )
    }

    private fun handleError(throwable: Throwable?) {
        // A null throwable does nothing: no toast and no close.
        throwable ?: return

        val message: String?
        val shouldClose: Boolean
        // A HeaderResponse shows its own message and closes. A SecondaryApiCaller shows the
        // liveglobal_createpoll_desc_bannedword string and leaves the dialog open so the text can
        // be edited. Anything else shows the string that ErrorMapper maps it to, and closes.
        when {
            throwable is HeaderResponse -> {
                shouldClose = true
                message = (throwable as Throwable).message
            }
            throwable is SecondaryApiCaller -> {
                shouldClose = false
                message = getString(R.string.liveglobal_createpoll_desc_bannedword)
            }
            else -> {
                shouldClose = true
                message = getString(ErrorMapper.messageForError(throwable))
            }
        }
        // The HeaderResponse message can be null. In that case no toast is shown, but the close
        // still happens.
        message?.let { UiUtil.showToast(it) }
        if (shouldClose) {
            close()
        }
    }

    internal fun showContentView() {
        view!!.findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.VISIBLE
        view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).requestFocus()
        // The keyboard is requested 200 ms after focus. view?.let skips it if the view is gone by
        // then, for example after a quick dismiss.
        view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).postDelayed({ view?.let { KeyboardUtils.showKeyboardForView(context, it.findViewById(ViewIds.subjectEditText)) } }, 200)
    }

    private fun showProgressView() {
        view!!.findViewById<ProgressBar>(ViewIds.progress).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.GONE
    }

    private fun close() {
        // Hides the keyboard before dismissing. dismissAllowingStateLoss lets the dismiss happen
        // even after the state has been saved.
        KeyboardUtils.hideKeyboardFromView(activity, view!!.findViewById(ViewIds.subjectEditText))
        dismissAllowingStateLoss()
    }

  /**
   * Inner class, so it can fill recommendedSubjectList and touch the fragment's views. A failed
   * result gives no subjects and is handled like an empty list. Null or blank subjects are trimmed
   * away and skipped.
   */
  private inner class SubjectsLoadedCallback: (Result<ResultContainer<RecommendSubjectView>>) -> Unit {
    override fun invoke(result: Result<ResultContainer<RecommendSubjectView>>) {
      result.getOrNull()?.result?.debateSubjects?.forEach {
        val subject = it?.trim()?.toString()
        if (!TextUtils.isEmpty(subject))
          recommendedSubjectList.add(RecommendedSubjectAction(subject!!, subject))
      }

      // With 0 subjects the picker button is hidden. With 1, that subject is filled in and the
      // picker stays hidden. With 2 or more, the picker is shown and one subject is filled in at
      // random: with 3 subjects, Random.nextInt(3) picks index 0, 1 or 2.
      when(recommendedSubjectList.size) {
        0 -> {
          // 표시하지 않는다.
          view!!.findViewById<ImageView>(ViewIds.cmsBtn).visibility = View.GONE
        }
        1 -> {
          view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).setText(recommendedSubjectList[0].label)
          view!!.findViewById<ImageView>(ViewIds.cmsBtn).visibility = View.GONE
        }
        else -> {
          view!!.findViewById<ImageView>(ViewIds.cmsBtn).visibility = View.VISIBLE
          view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).setText(recommendedSubjectList[Random.nextInt(recommendedSubjectList.size)].label)
        }
      }

      // The hint appears only when the field is empty, and any filled-in subject gets its cursor
      // placed at the end.
      view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).apply {
        setHint(getString(R.string.liveglobal_createpoll_placeholder_entertopic))
        if (!TextUtils.isEmpty(text)) {
          setSelection(text?.length ?: 0)
        }
      }

      // Runs on every outcome, including a failed load, so the progress view never stays on
      // screen.
      showContentView()
    }

    /**
     * One entry in the option dialog. Choosing it logs the label, replaces the subject text with
     * the label and moves the cursor to the end.
     */
    inner class RecommendedSubjectAction(private val subject: String, label: String) : LabeledRunnable(label) {
      override fun run() {
        LineCastApp.getEventTracker().logActionWithTarget("Debate_AudioPanel_Host", "PollPopup_Detail", "HotTopic_ListSelect_$label")
        view!!.findViewById<CustomMultiLineEditText>(ViewIds.subjectEditText).apply {
          setText(label)
          if (!TextUtils.isEmpty(text)) {
            setSelection(text?.length ?: 0)
          }
        }
      }
    }
  }

    companion object {
        private const val TAG: String = "MultiGuestDebateInputFragment"
        private const val ARG_STREAM_ID = "arg.streamId"
        private const val MAX_SUBJECT_TEXT_LENGTH = 28
        private const val MAX_OPTION_TEXT_LENGTH = 13
        private const val ARG_TALK_ID = "arg.talkId"

        /**
         * Does nothing if a fragment with this tag is already in the manager. talkId is put in the
         * bundle only when non-null, so onCreate's containsKey check can tell "no talk" from an id
         * of 0.
         */
        fun show(manager: FragmentManager, streamId: String?, talkId: Long?) {
            Logger.log(TAG, "show() streamId=$streamId, talkId=$talkId")

            if (isShown(manager)) {
                Logger.log(TAG, "It is already shown.")
                return
            }

            FragmentUtils.showDialogFragment(manager, MultiGuestDebateInputFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_STREAM_ID, streamId)
                    talkId?.let { putLong(ARG_TALK_ID, talkId) }
                }
            }, TAG)
        }

        fun isShown(manager: FragmentManager): Boolean {
            // Looks only for a fragment with the TAG tag in this manager, so the guard in show
            // does not see dialogs held by other managers.
            return manager.findFragmentByTag(TAG) != null
        }
    }
}
