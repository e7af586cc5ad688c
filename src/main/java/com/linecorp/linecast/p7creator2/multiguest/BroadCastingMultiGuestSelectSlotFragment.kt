/*
 * Shows a bottom dialog where the broadcaster picks a seat to invite a given user into on a
 * multi-audio stream. The companion show method packs the user, stream id and seat type into
 * arguments. onCreate unpacks them, onCreateView inflates the layout variant for the seat type,
 * and onActivityCreated styles the window, binds the views and starts fetching seat info. When the
 * view model publishes that info, each slot view is labelled and empty ones get a click that sends
 * the invite, posts a FragmentEvent on success and closes the dialog.
 */
package com.linecorp.linecast.p7creator2.multiguest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.linecorp.linecast.R.id as ViewIds
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class BroadCastingMultiGuestSelectSlotFragment: DialogFragment() {
    /**
     * All four lateinit fields are filled in onCreate from the arguments that show writes, so
     * nothing may read them before onCreate runs.
     */
    private lateinit var user: User
    private lateinit var streamId: String
    private lateinit var multiGuestViewModel: MultiAudioViewModel
    private lateinit var seatType: MultiAudioSeatType
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The casts throw if the fragment is created without the arguments that show puts in
        // place.
        user = arguments?.getSerializable(ARG_USER) as User
        streamId = arguments?.getString(ARG_STREAM_ID) as String
        seatType = arguments?.getSerializable(ARG_SEAT_TYPE) as MultiAudioSeatType
        multiGuestViewModel = ViewModelProvider(this).get(MultiAudioViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each seat type has its own stub in the shared layout. Only the chosen stub is made
        // visible, which inflates it, so the slot id lookups in updateSlotViews find views for
        // that type alone.
        val viewStubId = when(seatType) {
            MultiAudioSeatType.SEAT_TYPE_1 -> R.id.default_slot_stub
            MultiAudioSeatType.SEAT_TYPE_2 -> R.id.h_slot_stub
            MultiAudioSeatType.SEAT_TYPE_3 -> R.id.o_slot_stub
        }
        val view = inflater.inflate(R.layout.fragment_braod_casting_multicast_select_slot, container, false)
        view.findViewById<ViewStub>(viewStubId).visibility = View.VISIBLE
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is pinned to the bottom, spans the full width at content height, has a
        // transparent background and dims what is behind it by 0.4. If dialog is null, this
        // styling is skipped.
        dialog?.window?.also { window ->

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes = window.attributes?.also {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.dimAmount = 0.4f
            }
        }

        SystemUiUtils.applyImmersiveToDialog(dialog)
        // bindView runs first so the progress bar is visible before the fetch starts, and the
        // observer in bindViewModel hides it again.
        bindView()
        bindViewModel()
    }

    private fun bindViewModel() {
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        // Each emission relabels the slots and hides the progress bar.
        multiGuestViewModel.multiAudioInfo.observe(viewLifecycleOwner) {
            val slotInfoViews: ArrayList<SlotInfoView> = it!!.slotInfos!!
            updateSlotViews(slotInfoViews)
            requireView().findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
        }
        // The callback result is discarded, and the seat data arrives only through the
        // multiAudioInfo observer above.
        multiGuestViewModel.fetchMultiAudioInfo(streamId, IgnoreResultCallback)
    }

    private object IgnoreResultCallback : (Result<Any?>) -> Unit {
        override fun invoke(result: Result<Any?>) {
        }
    }

    private fun bindView() {
        // The user's display name is wrapped by wrapLtr before it is formatted into the title
        // string.
        requireView().findViewById<TextView>(ViewIds.title).text =
            getString(R.string.liveglobal_audiopaneluserprofile_title_selectseatforuser).format(ViewLayoutUtils.wrapLtr(user.displayName))
        requireView().findViewById<ProgressBar>(ViewIds.progress).visibility = View.VISIBLE
    }

    private fun updateSlotViews(slotInfoViews: ArrayList<SlotInfoView>) {
        // Order matters: position n-1 holds the view for slot n. Seat type 1 has eight views, and
        // the other two have seven each.
        val slotViews: Array<TextView> = when (seatType) {
            MultiAudioSeatType.SEAT_TYPE_1 -> arrayOf(
                requireView().findViewById(ViewIds.defaultSlot1),
                requireView().findViewById(ViewIds.defaultSlot2),
                requireView().findViewById(ViewIds.defaultSlot3),
                requireView().findViewById(ViewIds.defaultSlot4),
                requireView().findViewById(ViewIds.defaultSlot5),
                requireView().findViewById(ViewIds.defaultSlot6),
                requireView().findViewById(ViewIds.defaultSlot7),
                requireView().findViewById(ViewIds.defaultSlot8)
            )
            MultiAudioSeatType.SEAT_TYPE_2 -> arrayOf(
                requireView().findViewById(ViewIds.hSlot1),
                requireView().findViewById(ViewIds.hSlot2),
                requireView().findViewById(ViewIds.hSlot3),
                requireView().findViewById(ViewIds.hSlot4),
                requireView().findViewById(ViewIds.hSlot5),
                requireView().findViewById(ViewIds.hSlot6),
                requireView().findViewById(ViewIds.hSlot7)
            )
            MultiAudioSeatType.SEAT_TYPE_3 -> arrayOf(
                requireView().findViewById(ViewIds.oSlot1),
                requireView().findViewById(ViewIds.oSlot2),
                requireView().findViewById(ViewIds.oSlot3),
                requireView().findViewById(ViewIds.oSlot4),
                requireView().findViewById(ViewIds.oSlot5),
                requireView().findViewById(ViewIds.oSlot6),
                requireView().findViewById(ViewIds.oSlot7)
            )
        }

        // Maps a one-based slot id to its view and returns null outside 1..size. For example, slot
        // 8 under seat type 2 (seven views) or slot 0 gives null, and that slot info is skipped.
        val getView = fun(slotId: Int): TextView? {
            return if (slotId > 0 && slotId <= slotViews.size) slotViews[slotId - 1]
            else null
        }

        slotInfoViews.forEach { slotInfoView ->
            val slotId = slotInfoView.slotId
            val slotEmpty = slotInfoView.userView == null

            val slotView = getView(slotId)
            if (null != slotView) {
                // The selected state is true exactly for empty slots (no userView), and only those
                // slots get a click listener that invites the user.
                slotView.isSelected = slotEmpty
                // slot 1 is the broadcaster's own seat
                slotView.text = when {
                    slotId == 1 -> slotView.resources.getString(R.string.liveglobal_audiopaneluserprofile_desc_yourseat)
                    else -> slotId.toString()
                }

                if (slotEmpty) {
                    slotView.setOnClickListener {
                        invite(slotId)
                    }
                }
            }
        }
    }

    /**
     * Invites the user's hashedId into the given slot of this stream. On success, a non-null
     * MultiAudioInvitationView is posted as a FragmentEvent on the default EventBus. On failure, a
     * toast shows either the HeaderResponse message or the text ErrorMapper picks for the error.
     */
    fun invite(slotId: Int) {
        val request = InviteMultiAudioRequest(slotId, streamId, user.hashedId)
        multiGuestViewModel.inviteUsers(request) {
            it.onSuccess { container: ResultContainer<*>? ->
                val invitationView = container?.result as MultiAudioInvitationView?
                if (null != invitationView) {
                    EventBus.getDefault().post(FragmentEvent(user, slotId, invitationView))
                }
            }.onFailure {
                val message = when (it) {
                    is HeaderResponse -> (it as Throwable).message
                    else -> getString(ErrorMapper.messageForError(it))
                }
                // A HeaderResponse may carry a null message, and in that case no toast appears.
                if (null != message) {
                    UiUtil.showToast(message)
                }
            }
            // The dialog closes after every reported outcome, success or failure.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Posted when an invite succeeds, carrying the invited user, the slot and the invitation view
     * returned in the result.
     */
    data class FragmentEvent(private val user: User,
                             val slotId: Int,
                             val invitationView: MultiAudioInvitationView)

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, user: User, streamId: String, seatType: MultiAudioSeatType) {
            // The tag lookup stops a second dialog from being added while one is already attached
            // to this manager.
            if (isShown(fragmentManager)) {
                Logger.log(TAG, "It is already shown.")
                return
            }
            val transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
            val fragment = BroadCastingMultiGuestSelectSlotFragment()
            val args = Bundle()
            args.putSerializable(ARG_USER, user)
            args.putString(ARG_STREAM_ID, streamId)
            args.putSerializable(ARG_SEAT_TYPE, seatType)
            fragment.arguments = args
            // The fragment is added by tag without a container. Committing with state loss allowed
            // lets this run even after the host state is saved.
            transaction.add(fragment, TAG).commitAllowingStateLoss()
        }

        private fun isShown(fragmentManager: FragmentManager) = findFragment(fragmentManager) != null

        private fun findFragment(fragmentManager: FragmentManager): BroadCastingMultiGuestSelectSlotFragment? {
            return fragmentManager.findFragmentByTag(TAG) as? BroadCastingMultiGuestSelectSlotFragment
        }

        private const val TAG = "BroadCastingMultiGuestSelectSlotFragment"
        private const val ARG_USER = "arg.user"
        private const val ARG_STREAM_ID = "arg.streamId"
        private const val ARG_SEAT_TYPE = "arg.seatType"
    }
}
