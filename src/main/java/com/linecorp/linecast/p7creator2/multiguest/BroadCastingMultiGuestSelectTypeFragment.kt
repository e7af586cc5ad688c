/*
 * Shows a bottom-anchored dialog where the broadcaster switches how guests join a multi-guest
 * audio room (invite or quick join) and picks the panel or debate talk type. show() packs the
 * stream id, join type, slot list and talk info into arguments. onCreate reads them and gets an
 * activity-scoped BroadcastingMainViewModel and a fragment-scoped MultiAudioViewModel.
 * onActivityCreated styles the window and wires the click handlers, which call the server and
 * report results on the default EventBus as JoinTypeEvent. updateCheckBox keeps the joinType field
 * in step with the checkboxes, so every posted event, including the TYPE_DISMISSED one from
 * onDismiss, carries the type last shown.
 */
package com.linecorp.linecast.p7creator2.multiguest

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView.JoinType
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.UpdateJoinTypeRequest
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType
import com.linecorp.linecast.p7creator2.BroadcastingMainViewModel
import com.linecorp.linecast.p7creator2.UpdateJoinTypeCoroutine
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.live.R

import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.launch

class BroadCastingMultiGuestSelectTypeFragment : DialogFragment() {
    companion object {
        private const val TAG = "BroadCastingMultiGuestSelectTypeFragment"
        private const val ARG_STREAM_ID = "arg.streamId"
        private const val ARG_JOIN_TYPE = "arg.joinType"
        private const val ARG_SLOT_INFOS = "arg.slotInfos"
        private const val ARG_TALK_INFO_VIEW = "arg.talkInfoView"

        /**
         * The as? cast gives null both when nothing holds the tag and when the tagged fragment is
         * of another type.
         */
        fun findInstance(fragmentManager: FragmentManager): BroadCastingMultiGuestSelectTypeFragment? {
            return fragmentManager.findFragmentByTag(TAG) as? BroadCastingMultiGuestSelectTypeFragment
        }

        /** Opens the room's settings (who may join, the talk type) with the room as it is now. */
        fun show(fragmentManager: FragmentManager, streamId: String, joinType: MultiAudioInfoView.JoinType,
                 slotInfos: ArrayList<SlotInfoView>?, talkInfoView: MultiAudioTalkInfoView?) {
            // A fragment already found under TAG makes this call do nothing, so repeated taps do
            // not stack dialogs.
            if (findInstance(fragmentManager) != null) return
            val fragment = BroadCastingMultiGuestSelectTypeFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_STREAM_ID, streamId)
                putSerializable(ARG_JOIN_TYPE, joinType)
                putSerializable(ARG_SLOT_INFOS, slotInfos)
                putSerializable(ARG_TALK_INFO_VIEW, talkInfoView)
            }
            // Adding with no container lets DialogFragment present it as a dialog.
            // commitAllowingStateLoss lets this run after the host saved its state, but the
            // transaction can then be lost on restore.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }
    }

    private lateinit var streamId: String
    private lateinit var joinType: MultiAudioInfoView.JoinType
    /**
     * Read by cancelMultiAudioInvitation to find pending invitations that must be cancelled before
     * quick join.
     */
    var slotInfos: ArrayList<SlotInfoView>? = null
    private var talkInfoView: MultiAudioTalkInfoView? = null

    private lateinit var broadCastingViewModel: BroadcastingMainViewModel

    private lateinit var multiGuestViewModel: MultiAudioViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Only show() writes these keys, so the non-null casts rely on it. If arguments are
            // absent, the lateinit fields stay unset and the first later use throws.
            streamId = it.getString(ARG_STREAM_ID) as String
            joinType = it.getSerializable(ARG_JOIN_TYPE) as MultiAudioInfoView.JoinType
            slotInfos = it.getSerializable(ARG_SLOT_INFOS) as ArrayList<SlotInfoView>?
            talkInfoView = it.getSerializable(ARG_TALK_INFO_VIEW) as MultiAudioTalkInfoView?
        }
        activity?.let {
            // Activity scope shares this model with the broadcasting screen and outlives the
            // dialog, which requestInviteType relies on for its coroutine.
            broadCastingViewModel = ViewModelProvider(it).get(BroadcastingMainViewModel::class.java)
        }
        multiGuestViewModel = ViewModelProvider(this).get(MultiAudioViewModel::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_braod_casting_multicast_select_type, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let { window ->
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = window.attributes
            attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.4f
            }
            window.attributes = attributes
        }
        SystemUiUtils.applyImmersiveToDialog(dialog)
        // bindView dereferences view with !!, so it must run only after onCreateView has produced
        // the layout.
        bindView()
    }

    private fun bindView() {
        view!!.findViewById<AppCompatCheckBox>(ViewIds.quickJoinModeCheckBox).setOnClickListener {
            // Quick join first cancels every pending invitation. Only when that succeeds, or there
            // were none, does it request QUICK, with INVITE as the fallback; a failed cancel puts
            // the boxes back on INVITE.
            cancelMultiAudioInvitation { success ->
                if (success) {
                    requestInviteType(MultiAudioInfoView.JoinType.QUICK, MultiAudioInfoView.JoinType.INVITE)
                } else {
                    updateCheckBox(MultiAudioInfoView.JoinType.INVITE)
                }
            }
        }
        view!!.findViewById<AppCompatCheckBox>(ViewIds.inviteModeCheckBox).setOnClickListener {

            // Switching to invite needs no cancellation step, so the request goes out at once with
            // QUICK as the fallback.
            requestInviteType(MultiAudioInfoView.JoinType.INVITE, MultiAudioInfoView.JoinType.QUICK)

        }
        view!!.findViewById<ConstraintLayout>(ViewIds.panelContainer).setOnClickListener {
            // With no talk info or no talk type, the tap does nothing. Example: talkType DEBATE
            // with poll status CREATED asks for confirmation first, and choosing cancel leaves the
            // talk type as it is.
            if (talkInfoView != null) {
                if (talkInfoView?.talkType != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("Mode_Click", "Panel", null)
                    val isPanelTalk=(talkInfoView?.debatePollInfo?.status == DebatePollInfoView.Status.CREATED)
                    if (isPanelTalk) {
                        UiUtil.askOkCancelWithButtons(context, getString(R.string.liveglobal_stream_popup_changestreamtype),
                                object : LabeledRunnable(getString(R.string.liveglobal_createhighlights_button_continue)) {
                                    override fun run() {
                                        changeTalkTypeToPanel()
                                    }
                                },
                                LabeledRunnable.cancelAction())
                    } else {
                        changeTalkTypeToPanel()
                    }
                }
            }
        }
        view!!.findViewById<ConstraintLayout>(ViewIds.debateContainer).setOnClickListener {
            // Tapping debate while already in debate is ignored; the dialog stays open and no
            // event is posted.
            if (talkInfoView?.talkType == MultiAudioTalkType.DEBATE) {
                return@setOnClickListener
            }
            broadCastingViewModel.apply {
                // A null value counts as not false, so the stored red-dot setting and the live
                // flag are both cleared unless the flag is already false.
                if (multiGuestDebateEnabled.value != false) {
                    multiGuestDebateReddotSetting.cachedValue = false
                    multiGuestDebateEnabled.value = false
                }
            }
            view!!.findViewById<ImageView>(ViewIds.debateRedDot).isVisible = false
            EventBus.getDefault().post(JoinTypeEvent(JoinTypeEvent.EventType.TYPE_DEBATE_OPENED, joinType))
            // Dismissing also reaches onDismiss, so subscribers receive TYPE_DEBATE_OPENED
            // followed by TYPE_DISMISSED.
            dismissAllowingStateLoss()
        }
        updateCheckBox(joinType)

        // The dot is only ever turned on here; when the setting is false, the layout's default
        // visibility stays.
        if (broadCastingViewModel.multiGuestDebateReddotSetting.cachedValue) {
            view!!.findViewById<ImageView>(ViewIds.debateRedDot).isVisible = true
        }
        // A null talk type is shown as panel selected. Types other than null and DEBATE leave both
        // images in their layout state.
        when(talkInfoView?.talkType){
            null ->{
                view!!.findViewById<FrameLayout>(ViewIds.panelImage).isSelected = true
                view!!.findViewById<FrameLayout>(ViewIds.debateImage).isSelected = false
            }
            MultiAudioTalkType.DEBATE ->{
                view!!.findViewById<FrameLayout>(ViewIds.panelImage).isSelected = false
                view!!.findViewById<FrameLayout>(ViewIds.debateImage).isSelected = true
            }
            else ->{
            }
        }

    }

    /**
     * Also stores type as joinType, which later events and onDismiss report. Types other than
     * INVITE and QUICK leave both boxes unchanged, as does a view already destroyed (a request's
     * callback may land after the dialog is dismissed).
     */
    private fun updateCheckBox(type: JoinType) {
        // The type is assigned before the view check, so the field stays current even after the
        // view is gone.
        joinType = type
        if (view == null) return
        when (type) {
            JoinType.INVITE -> {
                view!!.findViewById<AppCompatCheckBox>(ViewIds.inviteModeCheckBox).isChecked = true
                view!!.findViewById<AppCompatCheckBox>(ViewIds.quickJoinModeCheckBox).isChecked = false
            }
            JoinType.QUICK -> {
                view!!.findViewById<AppCompatCheckBox>(ViewIds.inviteModeCheckBox).isChecked = false
                view!!.findViewById<AppCompatCheckBox>(ViewIds.quickJoinModeCheckBox).isChecked = true
            }
            else -> {
            }
        }
    }

    private fun requestInviteType(newType: JoinType, previousType: JoinType) {
        // The boxes flip before the server answers. Example: tapping invite while QUICK shows
        // INVITE at once; a server error reverts the boxes to QUICK and shows a mapped toast, and
        // only success posts TYPE_JOIN_TYPE_CHANGED.
        updateCheckBox(newType)
        val request = UpdateJoinTypeRequest(newType, streamId)
        val coroutine = UpdateJoinTypeCoroutine(request) {
            if (it.isSuccess) {
                EventBus.getDefault().post(JoinTypeEvent(JoinTypeEvent.EventType.TYPE_JOIN_TYPE_CHANGED, newType))
            } else {
                updateCheckBox(previousType)
                it.exceptionOrNull()?.let { error ->
                    UiUtil.showToastResource(ErrorMapper.messageForError(error))
                }
            }
        }
        // Runs in the activity-scoped view model's scope, so the request keeps going after this
        // dialog is dismissed; updateCheckBox then leaves the gone view alone.
        broadCastingViewModel.viewModelScope.launch(block = coroutine)
    }

    private fun cancelMultiAudioInvitation(successRunnable: (success: Boolean)->Unit) {
        // Slots without an invitation, or with a null id, are dropped. A null slot list or no ids
        // calls back true at once, with no network call.
        val ids = slotInfos?.mapNotNull { it.multiAudioInvitation?.multiAudioInvitationId }
        if (ids.isNullOrEmpty()) {
            successRunnable(true)
        } else {
            val body = MultiAudioInvitationIdListRequest(ids)
            // On failure a toast is shown first. The callback runs exactly once on either branch,
            // with the request's success flag.
            multiGuestViewModel.cancelInvitations(body) {
                it.exceptionOrNull()?.let { error->
                    UiUtil.showToastResource(ErrorMapper.messageForError(error))
                }
                successRunnable(it.isSuccess)
            }
        }
    }
    private fun changeTalkTypeToPanel(){
        // The request sets only the stream id; the other two arguments are passed as null.
        val talkRequest = MultiAudioTalkRequest(streamId, null, null)
        multiGuestViewModel.requestTalk(talkRequest){
            if(it.isSuccess){
                // A successful reply with a null result posts no event, though the dialog is still
                // dismissed below.
                it.getOrNull()?.result?.let { talkInfo ->
                    EventBus.getDefault().post(JoinTypeEvent(JoinTypeEvent.EventType.TYPE_PANEL_CHANGED, joinType, talkInfo))
                }
            }else{
                it.exceptionOrNull()?.let { e ->
                    val error = if (e is HeaderResponse) {
                        (e as Throwable).message
                    } else {
                        getString(ErrorMapper.messageForError(e))
                    }
                    error?.let { msg ->
                        UiUtil.showToast(msg)
                    }
                }
            }
            // The dialog closes after the reply whatever its outcome, which in turn posts
            // TYPE_DISMISSED.
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Subscribers learn the join type as it stands when the dialog closes, even if no change
        // was made.
        EventBus.getDefault().post(JoinTypeEvent(JoinTypeEvent.EventType.TYPE_DISMISSED, joinType))
    }

    class JoinTypeEvent(@JvmField val eventType: EventType, @JvmField val joinType: MultiAudioInfoView.JoinType, @JvmField val talkInfoView: MultiAudioTalkInfoView?) {

        /**
         * Used for every event except TYPE_PANEL_CHANGED, leaving talkInfoView null.
         */
        constructor(eventType: EventType, joinType: MultiAudioInfoView.JoinType): this(eventType, joinType, null)


        enum class EventType {
            TYPE_JOIN_TYPE_CHANGED,
            TYPE_DISMISSED,
            TYPE_DEBATE_OPENED,
            TYPE_PANEL_CHANGED
        }
    }

}
