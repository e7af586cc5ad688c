/*
 * Shows a bottom-anchored PK battle dialog where a broadcaster sees the invitation they sent or
 * the battle in progress, finds an opponent at random or by picking one, and browses invitations
 * sent to them. The companion helpers build the dialog from serialized arguments and pass later
 * arrivals and removals to the one instance found under TAG. onCreate reads those arguments,
 * onActivityCreated styles the window, wires listeners in bindView and calls load, whose response
 * refreshes sentInvitationInfo and the receive switch before updateView draws everything. Outcomes
 * leave as InviteEvent and PKInvitationChangeEvent posts on the default EventBus, while row events
 * come back on the private uiEventBus.
 */
package com.linecorp.linecast.p7creator

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.InvitePKRequest
import com.linecorp.linecast.apiclient.p7model.PKConfigRequest
import com.linecorp.linecast.apiclient.p7model.PKInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.PKInvitationView
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.PKStreamView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7creator.pk.PkDialogs
import com.linecorp.linecast.p7creator.pk.PkInvitationManager
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.PkInvitationItemBinder
import com.linecorp.linecast.ui.common.listing.itemview.PkInvitationItemBinder.PkInvitationEvent
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItem2
import com.linecorp.linecast.util.SystemUiUtils

import kotlinx.android.synthetic.main.fragment_broad_casting_pk_invite.*

class BroadCastingPKInviteFragment : DialogFragment(), BroadCastingPKPickFragment.PickCloseListener {

    // Reports the outcome of an invitation action to default-bus subscribers. SENT posts carry
    // both streamer and invitation, CANCELED posts carry the sent invitation and its streamer when
    // known, and NO_STREAMER_FOUND posts carry neither.
    class InviteEvent(
        @JvmField val type: Int,
        @JvmField val streamer: UserView? = null,
        @JvmField val invitation: PKInvitationView? = null
    ) {

        object InviteEventType {
            const val SENT = 1
            const val CANCELED = 2
            const val NO_STREAMER_FOUND = 3
            private val allTypes = intArrayOf(SENT, CANCELED, NO_STREAMER_FOUND)
        }
    }

    // Posted with a user and invitation when a received invitation is chosen, and with both null
    // and ignoreReceivedPK set to true when receiving is switched off.
    class PKInvitationChangeEvent(
        @JvmField val user: User? = null,
        @JvmField val invitationInfo: PKInvitationInfo? = null,
        @JvmField val ignoreReceivedPK: Boolean = false
    )

    // Opponent summary and server view of the outgoing invitation. When it is non-null, updateView
    // shows the waiting state, and requestCancel cancels this invitation instead of closing a
    // match.
    private var sentInvitationInfo: Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>? = null
    // Opponent summary and match id of a running battle. It is set only from arguments, and is
    // read by bindView for the button label, by updateView and by closeMatch.
    private var matchedInfo: Pair<PKStreamView.PKStreamerTinyView, String>? = null
    // Backing list of received invitations, kept alongside the adapter rows. null and empty both
    // count as none in updateReceivedView, and updateView rebuilds the adapter rows from this
    // list.
    internal var receivedInvitationList: ArrayList<Pair<User, PKInvitationInfo>>? = null
    // A bus private to this fragment, handed to every PkInvitationItemBinder so that their row
    // events reach onReceivedItemEvent here and nowhere else.
    private lateinit var uiEventBus: EventBus

    private val receivedInvitationAdapter = ListingAdapter2()

    // Must be present in the arguments: the cast to a non-null String fails when the key is
    // absent.
    private lateinit var downloadBasePath: String
    // Passed on to the battle-time warning and to the pick fragment's arguments.
    internal var broadcastFinishTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated from saved state is dismissed at once. The arguments below are still
        // read, so the rest of onCreate runs normally.
        if (savedInstanceState != null) {
            // restored
            close()
        }
        arguments?.let {
            @Suppress("UNCHECKED_CAST")
            sentInvitationInfo =
                it.getSerializable(ARG_SENT_INVITATION_INFO) as Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>?
            @Suppress("UNCHECKED_CAST")
            matchedInfo =
                it.getSerializable(ARG_SENT_MATCHED_INFO) as Pair<PKStreamView.PKStreamerTinyView, String>?
            @Suppress("UNCHECKED_CAST")
            receivedInvitationList =
                it.getSerializable(ARG_RECEIVED_INVITATION_INFO) as ArrayList<Pair<User, PKInvitationInfo>>?
            downloadBasePath = it.getString(ARG_DOWNLOAD_BASE_PATH) as String
            broadcastFinishTime = it.getLong(ARG_BROADCAST_FINISH_TIME)
        }

        // Created here so it exists before onCreateView registers on it.
        uiEventBus = EventBus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Both registrations are paired with the unregistrations in onDestroyView, so each view
        // lifetime registers exactly once; registering an already-registered subscriber makes
        // EventBus throw.
        uiEventBus.register(this@BroadCastingPKInviteFragment)
        EventBus.getDefault().register(this@BroadCastingPKInviteFragment)
        return inflater.inflate(R.layout.fragment_broad_casting_pk_invite, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlg = super.onCreateDialog(savedInstanceState)
        dlg.window?.attributes?.windowAnimations = R.style.Animation_BottomDialog
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only the release of the back key is handled. While the pick fragment is shown, it gets
        // the first chance to consume back; otherwise it is removed and the dialog stays open.
        // Without it, returning false leaves back to the dialog's normal handling.
        dlg.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener false
            }
            if (event.action != KeyEvent.ACTION_UP) {
                return@setOnKeyListener false
            }

            val pickFragment = childFragmentManager.findFragmentByTag("BroadCastingPKPickFragment")
            if (pickFragment is BroadCastingPKPickFragment) {
                if (pickFragment.handleOnBackPressed()) {
                    return@setOnKeyListener true
                }

                hidePickModeFragment()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return dlg
    }

    // Styling and binding happen here because the window and the inflated views both exist by now;
    // bindView and load touch the views directly.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                // The flag value FLAG_FULLSCREEN is applied under the mask FLAG_FULLSCREEN,
                // so only bits inside that mask change.
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The attributes are assigned back to the window so the new width, height and dim
                // amount take effect.
                attributes = attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.4f
                }
            }
        }
        SystemUiUtils.applyImmersiveToDialog(dialog)
        bindView()
        load()
    }

    // Unregistering from both buses stops events from reaching views that are about to go away.
    // Clearing the adapter detaches it from the recycler.
    override fun onDestroyView() {
        uiEventBus.unregister(this@BroadCastingPKInviteFragment)
        EventBus.getDefault().unregister(this@BroadCastingPKInviteFragment)
        receivedRecyclerView.adapter = null
        super.onDestroyView()
    }

    // Asks the server for the current outgoing invitation and receive setting, with the progress
    // overlay shown until either callback ends through finishLoad.
    private fun load() {
        showProgress()
        PkService.loadRequestInfo(
            object : LifecycleObservedApiSubscriber<ResultContainer<PKInvitationView>>(this) {
                override fun onResult(t: ResultContainer<PKInvitationView>) {
                    val invitation = t.result
                    // When the server reports an outgoing invitation with a streamer and none came
                    // in the arguments, SENT is posted so other screens learn of it. In every
                    // case, the server's version then replaces the stored pair.
                    invitation?.streamer?.let {
                        if (null == sentInvitationInfo) {
                            EventBus.getDefault()
                                .post(InviteEvent(InviteEvent.InviteEventType.SENT, it, invitation))
                        }
                        sentInvitationInfo = Pair(PKStreamView.PKStreamerTinyView.create(it), invitation)
                    }
                    // The switch follows the server's receivePK flag only when an invitation view
                    // came back.
                    if (invitation != null) {
                        receivedSwitch.isChecked = invitation.receivePK
                    }
                    finishLoad()
                }

                // On failure the view is still drawn from the argument state, then a mapped error
                // toast is shown.
                override fun handleUnhandledError(e: Throwable) {
                    finishLoad()
                    UiUtil.showToastResource(ErrorMapper.messageForError(e))
                }

                private fun finishLoad() {
                    updateView()
                    hideProgress()
                }
            })
    }

    // Adds one incoming invitation while the dialog is open. Expired invitations are ignored, and
    // the list is created on first use.
    fun addReceivedPK(
        user: User,
        invitationInfo: PKInvitationInfo
    ) {
        if (false == PkInvitationManager.isNotExpired(
                invitationInfo.expiresTime,
                invitationInfo.timeDiff
            )
        ) {
            return
        }
        if (receivedInvitationList == null) {
            receivedInvitationList = ArrayList()
        }
        receivedInvitationList?.add(Pair(user, invitationInfo))
        // The adapter row goes to the top while the list entry is appended to the end; updateView
        // later reorders by ExpiresTimeComparator.
        receivedInvitationAdapter.insertItem(
            0,
            PkInvitationItemBinder(user, invitationInfo, downloadBasePath, uiEventBus)
        )
        // Scrolls only if the first item was fully visible, so a user who scrolled away keeps
        // their position.
        if ((receivedRecyclerView.layoutManager as LinearLayoutManager?)?.findFirstCompletelyVisibleItemPosition() == 0) {
            receivedRecyclerView.smoothScrollToPosition(0)
        }
        updateReceivedView()
    }

    // Drops the invitation from the list through InvitationIdMatcher and removes the first adapter
    // row whose invitation id matches; no row found means only the list changes.
    fun removeReceivedPK(invitationInfo: PKInvitationInfo) {
        receivedInvitationList?.removeAll(InvitationIdMatcher(invitationInfo))
        val pkInvitationItem = receivedInvitationAdapter.items.firstOrNull {
            it is PkInvitationItemBinder &&
            it.invitation.id == invitationInfo.id

        }
        if (pkInvitationItem != null) {
            receivedInvitationAdapter.removeItem(pkInvitationItem)
        }
        updateReceivedView()
    }

    // Removes the pick fragment before dismissing, and allows state loss so the call also works
    // after state is saved.
    private fun close() {
        hidePickModeFragment()
        dismissAllowingStateLoss()
    }

    private fun bindView() {
        // The button reads Disconnect during a running match and Cancel otherwise, which mirrors
        // the branch taken by its click listener.
        with (requestCancel) {
            text = if (matchedInfo != null) {
                getString(R.string.liveglobal_guestinviterequests_button_disconnect)
            } else {
                getString(R.string.common_cancel)
            }
        }

        with(receivedSwitch) {
            setOnClickListener {
                // The click has already toggled isChecked, so the new value is what gets logged
                // and sent. The switch stays disabled until a callback re-enables it, which keeps
                // requests from overlapping.
                receivedSwitch.isEnabled = false
                LineCastApp.getEventTracker().logActionWithTarget(
                    "PK_Recorder",
                    "ReceivedRequestSetting_Toggle",
                    (if (receivedSwitch.isChecked) "On" else "Off") as String
                )

                val config = PKConfigRequest(receivedSwitch.isChecked)
                PkService.changeConfig2(
                    config,
                    object :
                        LifecycleObservedApiSubscriber<ResultContainer<Any?>?>(this@BroadCastingPKInviteFragment) {
                        override fun onResult(t: ResultContainer<Any?>?) {
                            restoreSwitch()

                            // Turning receiving off drops the local list and the adapter's rows and
                            // tells subscribers to ignore received invitations.
                            if (!receivedSwitch.isChecked) {
                                receivedInvitationList = null
                                receivedInvitationAdapter.clearItems()
                                EventBus.getDefault()
                                    .post(PKInvitationChangeEvent(null, null, true))
                            }
                            // Runs for both on and off, so the empty text switches between the
                            // no-requests and can't-receive messages.
                            updateReceivedView()
                        }

                        override fun handleUnhandledError(e: Throwable) {
                            // Reverting the toggle keeps the switch in line with the server's
                            // setting after a failed change.
                            receivedSwitch.isChecked = !receivedSwitch.isChecked
                            UiUtil.showToastResource(ErrorMapper.messageForError(e))
                            restoreSwitch()
                        }

                        private fun restoreSwitch() {
                            receivedSwitch.isEnabled = true
                        }
                    })
            }
        }

        randomBtn.setOnClickListener {
            LineCastApp.getEventTracker().logActionWithTarget(
                "PK_Recorder",
                "Setting_Mode_Click",
                "Random"
            )
            // Shows the battle-time warning with the broadcast end time and the 300,000 ms random
            // duration; findRandomStreamer is the callback passed to it.
            PkDialogs.showBattleTimeWarning(
                activity,
                broadcastFinishTime,
                DURATION_OF_RANDOM_MODE) {
                findRandomStreamer()
            }
        }

        pickBtn.setOnClickListener {
            LineCastApp.getEventTracker().logActionWithTarget(
                "PK_Recorder",
                "Setting_Mode_Click",
                "Pick"
            )
            // Opens the pick list in place of the main content.
            showPickModeFragment()
        }

        requestCancel.setOnClickListener {
            // An outgoing invitation id selects cancelInvitation; otherwise closeMatch runs, and
            // it does nothing when there is no match id.
            if (sentInvitationInfo?.second?.pkInvitationId != null) {
                cancelInvitation()
            } else {
                closeMatch()
            }
        }

        description.setOnClickListener {
            LineCastApp.getEventTracker().logAction(
                "PK_Recorder",
                "AboutPK_Click")
            showAboutPopup()
        }

        aboutCloseContatiner.setOnClickListener {
            hideAboutPopup()
        }
    }

    // Redraws the whole dialog. An outgoing invitation takes priority over a match: with both set,
    // the waiting title and the sent opponent are shown.
    private fun updateView() {
        val streamer: PKStreamView.PKStreamerTinyView? = when {
            sentInvitationInfo != null -> {
                requestTitle.text = getString(R.string.liveglobal_yourbattles_desc_waitingforuser)
                sentInvitationInfo?.first
            }
            matchedInfo != null -> {
                requestTitle.text = getString(R.string.liveglobal_battlemodule_desc_currentbattle)
                matchedInfo?.first
            }
            else -> null
        }

        // With no opponent, the setting container holding the random and pick buttons replaces the
        // request card.
        if (streamer == null) {
            requestContainer.visibility = View.GONE
            settingContainer.visibility = View.VISIBLE
        } else {
            ImageSize.ProfileS.loadWithDefaults(
                requestUserImage,
                streamer.profileImageUrl,
                true
            )
            requestUserName.text = streamer.name
            requestContainer.visibility = View.VISIBLE
            settingContainer.visibility = View.GONE
        }

        // A new horizontal layout manager and the adapter are attached on each call.
        with(receivedRecyclerView) {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = receivedInvitationAdapter
            // Rows are rebuilt only for a non-empty list, sorted by ExpiresTimeComparator, and
            // users on the viewer block list are skipped. For an empty list the existing adapter
            // items are left as they are.
            if (receivedInvitationList?.isNotEmpty() == true) {
                val arrayList = arrayListOf<ItemView<*>>()
                (receivedInvitationList?.sortedWith(ExpiresTimeComparator()))?.forEach {
                    if (false == ViewerBlockListManager.getInstance().isBlocked(it.first.hashedId)) {
                        arrayList.add(
                            PkInvitationItemBinder(
                                it.first,
                                it.second,
                                downloadBasePath,
                                uiEventBus
                            )
                        )
                    }
                }
                receivedInvitationAdapter.items = arrayList
            }
        }
        receivedContainer.visibility = View.VISIBLE
        updateReceivedView()
    }

    // Chooses between the recycler and the empty text from the backing list alone, not from the
    // adapter's rows.
    private fun updateReceivedView() {
        if (receivedInvitationList.isNullOrEmpty()) {
            receivedRecyclerView.visibility = View.GONE
            receivedEmptyView.visibility = View.VISIBLE
            receivedEmptyView.text = if (receivedSwitch.isChecked) {
                getString(R.string.liveglobal_yourbattles_desc_norequestsreceived)
            } else {
                getString(R.string.liveglobal_yourbattles_desc_cantreceiverequests)
            }
            return
        } else {
            receivedRecyclerView.visibility = View.VISIBLE
            receivedEmptyView.visibility = View.GONE
        }
    }

    // Asks the server for a random opponent without showing progress. A null result posts
    // NO_STREAMER_FOUND and closes the dialog; a streamer goes to sendInvitation with a null
    // reward and duration.
    private fun findRandomStreamer() {
        PkService.findRandom2(object : LifecycleObservedApiSubscriber<ResultContainer<StreamerView>>(
            this) {
            override fun onResult(t: ResultContainer<StreamerView>) {
                val streamer: StreamerView? = t.result
                if (streamer == null) {
                    EventBus.getDefault()
                        .post(InviteEvent(InviteEvent.InviteEventType.NO_STREAMER_FOUND))
                    close()
                    return
                }
                sendInvitation(streamer)
            }

            override fun handleUnhandledError(e: Throwable) {
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
            }
        })
    }

    // The pick fragment's choice carries its own reward type and duration.
    @Subscribe
    fun onPickItemEvent(event: BroadCastingPKPickFragment.SelectedOpponentEvent) {
        sendInvitation(event.streamer, event.rewardType, event.duration)
    }

    /** A tap on a row of the pick list (posted sticky on the default bus) picks that streamer, as its button does. */
    @Subscribe
    fun onPickRowEvent(event: StreamerItem2.StreamerClickEvent) {
        // Removing the sticky event keeps the same tap from being delivered again to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event)
        sendInvitation(event.streamer, PKConfig.rewardType, PKConfig.durationMillis)
    }

    private fun hideAboutPopup() {

    }

    private fun showAboutPopup() {

    }

    // Callback from the pick fragment; it only removes that fragment and shows the main content
    // again.
    override fun onPickClose() {
        hidePickModeFragment()
    }

    // Sends a PK invitation to the streamer's on-air stream. rewardType and duration go into the
    // request as given, null included.
    private fun sendInvitation(
        streamer: StreamerView?,
        rewardType: PKRewardType? = null,
        duration: Long? = null
    ) {
        val onAirStreamId = streamer?.onAirStreamProp?.onAirStreamId ?: ""
        // A streamer who is not on air, or a null streamer, is only logged; no request is made and
        // no progress is shown.
        if (TextUtils.isEmpty(onAirStreamId)) {
            Logger.log(TAG, "no onAirStreamId-> streamer=$streamer")
            return
        }
        val params = InvitePKRequest(onAirStreamId, duration, rewardType)
        showProgress()
        PkService.invite3(
            params,
            object : LifecycleObservedApiSubscriber<ResultContainer<PKInvitationView?>>(this) {
                override fun onResult(t: ResultContainer<PKInvitationView?>) {
                    val invitation = t.result
                    // The dialog closes and SENT is posted only when the server returned an
                    // invitation. Otherwise the dialog stays open with progress hidden.
                    if (invitation != null && streamer != null) {
                        EventBus.getDefault().post(
                            InviteEvent(InviteEvent.InviteEventType.SENT, streamer, invitation!!)
                        )
                        close()
                    }
                    hideProgress()
                }

                // Hides progress, then leaves the result and any further handling to the base
                // subscriber.
                override fun onForbidden(h: HeaderResponse?): Boolean {
                    hideProgress()
                    return super.onForbidden(h)
                }

                override fun handleUnhandledError(e: Throwable) {
                    hideProgress()
                    UiUtil.showToastResource(ErrorMapper.messageForError(e))
                }
            })
    }


    // Cancels the outgoing invitation. Success posts CANCELED with the stored invitation and
    // closes; failure shows a toast and also closes.
    private fun cancelInvitation() {
        showProgress()
        val pkInvitationId = sentInvitationInfo?.second?.pkInvitationId ?: return
        PkService.cancelInvitation(PKInvitationIdRequest(pkInvitationId),
            object :
                LifecycleObservedApiSubscriber<ResultContainer<Any?>?>(this@BroadCastingPKInviteFragment) {
                override fun onResult(t: ResultContainer<Any?>?) {
                    hideProgress()
                    EventBus.getDefault().post(
                        InviteEvent(
                            InviteEvent.InviteEventType.CANCELED,
                            sentInvitationInfo?.second?.streamer,
                            sentInvitationInfo?.second
                        )
                    )
                    close()
                }

                override fun handleUnhandledError(e: Throwable) {
                    hideProgress()
                    UiUtil.showToastResource(ErrorMapper.messageForError(e))
                    close()
                }
            })
    }

    // Ends the running battle by match id, without progress. Success closes the dialog; failure
    // only shows a toast and the dialog stays.
    private fun closeMatch() {
        val matchId = matchedInfo?.second ?: return
        PkService.closeMatch2(PKMatchIdRequest(matchId),
            object :
                LifecycleObservedApiSubscriber<ResultContainer<StreamerView?>?>(this@BroadCastingPKInviteFragment) {
                override fun onResult(t: ResultContainer<StreamerView?>?) {
                    close()
                }
                override fun handleUnhandledError(e: Throwable) {
                    UiUtil.showToastResource(ErrorMapper.messageForError(e))
                }
            })
    }

    private fun hidePickModeFragment() {
        // The synthetic view is null before a view exists, for example when close runs from
        // onCreate, so there is nothing to restore then.
        if (mainContainer == null) {
            return
        }
        with (childFragmentManager) {
            findFragmentByTag("BroadCastingPKPickFragment")?.let {
                beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
        mainContainer.visibility = View.VISIBLE
    }

    // Adds at most one pick fragment, found by its tag. The fragment gets this dialog as its close
    // listener and the broadcast end time in its arguments, and the main content is hidden while
    // it is shown.
    private fun showPickModeFragment() {
        with (childFragmentManager) {
            if (findFragmentByTag("BroadCastingPKPickFragment") != null) {
                return
            }
            val pickFragment = BroadCastingPKPickFragment(this@BroadCastingPKInviteFragment).apply {
                arguments = Bundle().apply {
                    putLong(BroadCastingPKPickFragment.ARG_BROADCAST_FINISH_TIME, this@BroadCastingPKInviteFragment.broadcastFinishTime)
                }
            }
            beginTransaction().add(R.id.pickModeContainer, pickFragment, "BroadCastingPKPickFragment")
                .commitAllowingStateLoss()
        }
        mainContainer.visibility = View.GONE
    }
    
    private fun showProgress() {
        progressContainer.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressContainer.visibility = View.GONE
    }

    // Handles rows posted on uiEventBus. CLICKED picks the received invitation; EXPIRED removes it
    // from the list and the adapter.
    @Subscribe
    fun onReceivedItemEvent(event: PkInvitationEvent) {
        when (event.actionType) {
            PkInvitationEvent.PkInvitationEventType.CLICKED -> {
                LineCastApp.getEventTracker().logActionWithTarget(
                    "PK_Recorder",
                    "ReceivedRequest_Click",
                    "ListType"
                )
                // Accepting the received invitation means posting it as a change event and closing
                // the dialog.
                val business = {
                    EventBus.getDefault()
                        .post(PKInvitationChangeEvent(event.user, event.invitation))
                    close()
                }
                // With no outgoing invitation, the pick goes through at once. Otherwise a dialog
                // is shown for the pending invitation id: its first Runnable posts CANCELED and
                // then accepts, and its second only closes.
                if (sentInvitationInfo == null) {
                    business()
                } else {
                    PkDialogs.showCancelRequestDialog(
                        activity,
                        sentInvitationInfo?.second?.pkInvitationId,
                        Runnable {
                            EventBus.getDefault().post(
                                InviteEvent(
                                    InviteEvent.InviteEventType.CANCELED,
                                    sentInvitationInfo?.second?.streamer,
                                    sentInvitationInfo?.second
                                )
                            )
                            business()
                        },
                        Runnable {
                            close()
                        }
                    )
                }
            }
            PkInvitationEvent.PkInvitationEventType.EXPIRED -> removeReceivedPK(event.invitation)
        }
    }

    companion object {

        const val TAG = "BroadCastingPKInviteFragment"

        /**
         * Bundle keys used by showFragment to write the arguments and by onCreate to read them
         * back.
         */
        private const val ARG_SENT_INVITATION_INFO = "arg.sentInvitationInfo"
        private const val ARG_SENT_MATCHED_INFO = "arg.matchedInfo"
        private const val ARG_RECEIVED_INVITATION_INFO = "arg.receivedInvitationInfo"
        private const val ARG_DOWNLOAD_BASE_PATH = "arg.downloadBasePath"
        private const val ARG_BROADCAST_FINISH_TIME = "arg.broadcastFinishTime"

        // 5 min match
        private const val DURATION_OF_RANDOM_MODE = 5 * 60 * 1000L

        /**
         * Opens the dialog with an optional outgoing invitation and no match.
         */
        @JvmStatic
        fun showNoMatch(
            sentInvitationInfo: Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>?,
            receivedInvitationInfo: ArrayList<Pair<User, PKInvitationInfo>>,
            downloadBasePath: String,
            broadcastFinishTime: Long,
            fm: FragmentManager) {
            showFragment(
                sentInvitationInfo,
                null,
                receivedInvitationInfo,
                downloadBasePath,
                broadcastFinishTime,
                fm)
        }

        /**
         * Opens the dialog for a running match with no outgoing invitation.
         */
        @JvmStatic
        fun showWithMatch(
            matchInfo: Pair<PKStreamView.PKStreamerTinyView, String>,
            receivedInvitationInfo: ArrayList<Pair<User, PKInvitationInfo>>,
            downloadBasePath: String,
            broadcastFinishTime: Long,
            fm: FragmentManager) {
            showFragment(
                null,
                matchInfo,
                receivedInvitationInfo,
                downloadBasePath,
                broadcastFinishTime,
                fm)
        }

        /**
         * Does nothing when the dialog is not shown.
         */
        @JvmStatic
        fun close(fm: FragmentManager) {
            alarm(fm)?.close()
        }

        @JvmStatic
        fun isShow(fm: FragmentManager): Boolean {
            return alarm(fm) != null
        }

        /**
         * Builds the fragment and its arguments. Nothing happens while an instance is already
         * present under TAG, so repeated calls show only one dialog.
         */
        private fun showFragment(
            sentInvitationInfo: Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>?,
            matchInfo: Pair<PKStreamView.PKStreamerTinyView, String>?,
            receivedInvitationInfo: ArrayList<Pair<User, PKInvitationInfo>>?,
            downloadBasePath: String,
            broadcastFinishTime: Long,
            fm: FragmentManager) {
            if (alarm(fm) != null) {
                Logger.log(TAG, "Already $TAG")
                return
            }
            val ft = fm.beginTransaction()
                .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)

            val fragment = BroadCastingPKInviteFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_SENT_INVITATION_INFO, sentInvitationInfo)
            bundle.putSerializable(ARG_SENT_MATCHED_INFO, matchInfo)
            bundle.putSerializable(ARG_RECEIVED_INVITATION_INFO, receivedInvitationInfo)
            bundle.putString(ARG_DOWNLOAD_BASE_PATH, downloadBasePath)
            bundle.putLong(ARG_BROADCAST_FINISH_TIME, broadcastFinishTime)
            fragment.arguments = bundle

            // Added without a container, so the DialogFragment shows in its own window. Committing
            // with state loss allowed lets this run after state is saved.
            ft.add(fragment, TAG).commitAllowingStateLoss()
        }

        /**
         * Forwards to the shown instance; with no dialog the invitation is dropped.
         */
        @JvmStatic
        fun addReceivedPK(
            user: User,
            invitationInfo: PKInvitationInfo,
            fm: FragmentManager
        ) {
            alarm(fm)?.addReceivedPK(user, invitationInfo)
        }

        /**
         * Forwards to the shown instance's removeReceivedPK; without a shown dialog it does
         * nothing.
         */
        @JvmStatic
        fun cancelReceivedPK(
            invitationInfo: PKInvitationInfo,
            fm: FragmentManager
        ) {
            alarm(fm)?.removeReceivedPK(invitationInfo)
        }

        /**
         * Returns the instance under TAG, or null when the tag is absent or belongs to a fragment
         * of another type.
         */
        private fun alarm(fm: FragmentManager): BroadCastingPKInviteFragment? {
            return fm.findFragmentByTag(TAG)?.let { it as? BroadCastingPKInviteFragment }
        }
    }
}
