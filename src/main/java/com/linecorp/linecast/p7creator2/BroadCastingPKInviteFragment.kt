/*
 * Runs the PK battle panel shown in a bottom menu during a broadcast. The top section shows either
 * a pending sent invitation, the current match opponent, or the random and pick mode buttons.
 * Below it, a horizontal list of received invitations sits under a switch that controls receiving.
 * Arguments set by the companion's show functions seed the state. load() then fetches the server's
 * sent invitation and receive setting, and updateView() renders both sections. Outcomes leave as
 * PKInviteEvent or ReceivedPKEvent on the default EventBus, row clicks and expirations come back
 * from list items on the private uiEventBus, and most finished actions end in close().
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ModuleResources.ViewIds
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.InvitePKRequest
import com.linecorp.linecast.apiclient.p7model.PKConfigRequest
import com.linecorp.linecast.apiclient.p7model.PKInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.PKInvitationView
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.PKStreamView.PKStreamerTinyView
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
import com.linecorp.linecast.ui.bottommenu.BottomMenuManager
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.PkInvitationItemBinder
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * When bottomMenuManager is null, close() does nothing and the pick and about popups return early
 * without showing anything.
 */
class BroadCastingPKInviteFragment(private val bottomMenuManager: BottomMenuManager? = null) : Fragment() {

    /**
     * Holds the invited streamer and the invitation. It comes from the arguments and is then
     * replaced by load(). While it is set, the cancel button cancels this invitation, and
     * accepting a received row first asks to cancel it.
     */
    private var sentInvitationInfo: Pair<PKStreamerTinyView, PKInvitationView>? = null
    /**
     * Holds the opponent and a match id string, which closeMatch sends as a PKMatchIdRequest. The
     * top section shows it only when no sent invitation is set.
     */
    private var matchedInfo: Pair<PKStreamerTinyView, String>? = null
    /**
     * Set only from the arguments and handed to every PkInvitationItemBinder. If onCreate gets no
     * arguments, reading it later throws UninitializedPropertyAccessException.
     */
    private lateinit var downloadBasePath: String
    /**
     * Backing model for the received rows; null and empty both count as no invitations for
     * updateReceivedView. updateView rebuilds the adapter from it, while addReceivedPK and
     * removeReceivedPK edit both in step.
     */
    private var receivedInvitationList: ArrayList<Pair<User, PKInvitationInfo>>? = null
    /**
     * Private bus shared only with the row binders, so row events reach this instance and no other
     * listener.
     */
    private lateinit var uiEventBus: EventBus
    /**
     * Passed on to the random mode warning dialog and to the pick fragment. It is 0 when the
     * argument is missing, because getLong defaults to 0.
     */
    private var broadcastFinishTime: Long = 0
    /**
     * Created once per instance, so it outlives the view; updateView reattaches it and
     * onDestroyView detaches it.
     */
    private var receivedInvitationAdapter: ListingAdapter2 = ListingAdapter2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance is dismissed right away
        if (savedInstanceState != null) {
            // close() only clears the bottom menu back stack, so the rest of onCreate still runs
            // for a restored instance.
            close()
        }
        // Without arguments every field keeps its default and downloadBasePath stays
        // uninitialised.
        arguments?.let { args ->
            sentInvitationInfo = args.getSerializable(ARG_SENT_INVITATION_INFO) as Pair<PKStreamerTinyView, PKInvitationView>?
            matchedInfo = args.getSerializable(ARG_SENT_MATCHED_INFO) as Pair<PKStreamerTinyView, String>?
            receivedInvitationList = args.getSerializable(ARG_RECEIVED_INVITATION_INFO) as ArrayList<Pair<User, PKInvitationInfo>>?
            downloadBasePath = args.getString(ARG_DOWNLOAD_BASE_PATH) as String
            broadcastFinishTime = args.getLong(ARG_BROADCAST_FINISH_TIME)
        }

        uiEventBus = EventBus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both buses get both @Subscribe methods, and the event type posted picks the handler.
        // Registering here and unregistering in onDestroyView means handlers only run while
        // requireView() has a view.
        uiEventBus.register(this)
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_broad_casting_pk_invite, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // bindView and load both call requireView(), so they must run after the view exists.
        // bindView goes first so the listeners and button text are set before the server result
        // arrives.
        bindView()
        load()
    }

    override fun onDestroyView() {
        uiEventBus.unregister(this)
        EventBus.getDefault().unregister(this)
        // The adapter field outlives this view, so it is detached here and reattached by
        // updateView on the next view.
        requireView().findViewById<RecyclerView>(ViewIds.receivedRecyclerView).adapter = null
        super.onDestroyView()
    }

    private fun load() {
        // refreshViews hides this overlay on both the success and the error path.
        showProgress()

        PkService.loadRequestInfo(object : LifecycleObservedApiSubscriber<ResultContainer<PKInvitationView>>(this) {
            override fun onResult(result: ResultContainer<PKInvitationView>) {
                // A null result skips to refreshViews, which renders whatever came from the
                // arguments.
                result.result?.let { invitationView ->
                    invitationView.streamer?.let { streamer ->
                        if (sentInvitationInfo == null) {
                            EventBus.getDefault().post(PKInviteEvent(
                                    PKInviteEvent.EventType.SENT,
                                    PKStreamerTinyView.create(streamer as UserView),
                                    invitationView))
                        }

                        sentInvitationInfo = Pair(PKStreamerTinyView.create(streamer as UserView), invitationView)
                    }
                    // Setting isChecked in code does not fire the switch's OnClickListener, so
                    // this does not send a config request.
                    requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isChecked = invitationView.receivePK
                }

                refreshViews()
            }

            // On error the view still renders from the argument state before the toast appears.
            override fun handleUnhandledError(e: Throwable) {
                refreshViews()
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
            }

            private fun refreshViews() {
                updateView()
                hideProgress()
            }
        })
    }

    /**
     * Reached from outside through the companion addReceivedPK, which finds the live instance by
     * TAG.
     */
    fun addReceivedPK(user: User, invitationInfo: PKInvitationInfo) {
        // Invitations already past expiresTime, adjusted by timeDiff as judged by
        // PkInvitationManager, are dropped without touching the list or the view.
        if (!PkInvitationManager.isNotExpired(invitationInfo.expiresTime, invitationInfo.timeDiff)) {
            return
        }

        if (receivedInvitationList == null) {
            receivedInvitationList = ArrayList()
        }
        receivedInvitationList?.add(Pair(user, invitationInfo))
        // A new row is inserted at adapter index 0 and appended at the end of the backing list.
        // The list order only matters when updateView rebuilds the rows sorted by
        // ExpiresTimeComparator.
        receivedInvitationAdapter.insertItem(0, PkInvitationItemBinder(user, invitationInfo, downloadBasePath, uiEventBus))

        // Only follow the new item when the list is already scrolled to its start
        val recycler = requireView().findViewById<RecyclerView>(ViewIds.receivedRecyclerView)
        val layout = recycler.layoutManager as LinearLayoutManager?
        if (layout?.findFirstCompletelyVisibleItemPosition() == 0) {
            requireView().findViewById<RecyclerView>(ViewIds.receivedRecyclerView).smoothScrollToPosition(0)
        }
        updateReceivedView()
    }

    /**
     * Rows are matched by invitation id in two places. Every list entry accepted by
     * InvitationIdMatcher is removed, but only the first adapter item with the same id is removed.
     */
    fun removeReceivedPK(invitationInfo: PKInvitationInfo) {
        receivedInvitationList?.removeAll(InvitationIdMatcher(invitationInfo))

        val targetViewItem: ItemView<*>? = receivedInvitationAdapter.items.find {
            (it as? PkInvitationItemBinder)?.invitation?.id == invitationInfo.id
        }
        targetViewItem?.let {
            receivedInvitationAdapter.removeItem(it)
        }

        updateReceivedView()
    }

    /**
     * Clears the whole bottom menu back stack, so it also closes any panel stacked on top of this
     * one.
     */
    private fun close() {
        bottomMenuManager?.clearBackStack()
    }

    private fun bindView() {
        requireView().findViewById<Button>(ViewIds.requestCancel).apply {
            // The label depends only on matchedInfo at bind time. The click action below is chosen
            // on each click from sentInvitationInfo.
            text = if (matchedInfo != null) {
                getString(R.string.liveglobal_guestinviterequests_button_disconnect)

            } else {
                getString(R.string.common_cancel)
            }
        }

        requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The switch stays disabled while the config request is in flight, so it cannot be
                // toggled twice. refreshViews re-enables it on both outcomes.
                requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isEnabled = false
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder",
                        "ReceivedRequestSetting_Toggle",
                        if (requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isChecked)
                            "On" else "Off")
                // CompoundButton toggles itself before calling the click listener, so this is
                // already the new value the user chose.
                val receivePK = requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isChecked
                PkService.changeConfig2(PKConfigRequest(receivePK),
                        object : LifecycleObservedApiSubscriber<Any?>(this@BroadCastingPKInviteFragment) {
                            override fun handleUnhandledError(e: Throwable) {
                                // Revert the toggle when the setting could not be saved
                                requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch)
                                        .isChecked = !requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch)
                                        .isChecked
                                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                                refreshViews()
                            }

                            private fun refreshViews() {
                                requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isEnabled = true
                            }

                            override fun onResult(result: Any?) {
                                refreshViews()
                                // Turning receiving off clears the list and the adapter and tells
                                // other listeners to ignore received invitations. updateReceivedView
                                // hides the list because the backing list is now null.
                                if (!requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isChecked) {
                                    receivedInvitationList = null
                                    receivedInvitationAdapter.setItems(ArrayList())
                                    EventBus.getDefault()
                                            .post(ReceivedPKEvent(ignoreReceivedPK = true))
                                }
                                // With receiving left on, this only refreshes the empty message or
                                // the list visibility.
                                updateReceivedView()
                            }
                        })
            }
        })

        requireView().findViewById<Button>(ViewIds.randomBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Mode_Click", "Random")
                // The warning dialog gets the broadcast end time and the fixed five-minute random
                // battle length. findRandomStreamer only runs if the dialog runs the Runnable.
                PkDialogs.showBattleTimeWarning(activity, broadcastFinishTime, DURATION_OF_RANDOM_MODE,
                        object : Runnable {
                            override fun run() {
                                findRandomStreamer()
                            }
                        })
            }
        })

        requireView().findViewById<Button>(ViewIds.pickBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Mode_Click", "Pick")
                showPickModeFragment()
            }
        })

        requireView().findViewById<Button>(ViewIds.requestCancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // An invitation with an id is cancelled. Otherwise closeMatch runs, and it does
                // nothing when matchedInfo is also null.
                sentInvitationInfo?.second?.pkInvitationId?.let {
                    cancelInvitation()
                } ?: run {
                    closeMatch()
                }
            }
        })

        requireView().findViewById<TextView>(ViewIds.description).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LineCastApp.getEventTracker().logAction("PK_Recorder", "AboutPK_Click")
                showAboutPopup()
            }
        })
    }

    /**
     * Only one top section is shown at a time: the pending request when an invitation was sent,
     * the current battle's opponent (with Disconnect) when matched, and the mode settings otherwise.
     * The received section is always shown.
     */
    private fun updateView() {
        // If neither is set, the title keeps whatever text the layout gave it.
        sentInvitationInfo?.let {
            requireView().findViewById<TextView>(ViewIds.requestTitle).text = getString(R.string.liveglobal_yourbattles_desc_waitingforuser)
        } ?: matchedInfo?.let {
            requireView().findViewById<TextView>(ViewIds.requestTitle).text = getString(R.string.liveglobal_battlemodule_desc_currentbattle)
        }

        // Builds a name-to-image-URL pair, and a sent invitation wins over a match. For example,
        // with both set, the sent streamer's name and image are shown.
        val sentInfo = sentInvitationInfo?.first?.run { name to profileImageUrl } ?: matchedInfo?.first?.run { name to profileImageUrl }

        if (sentInfo == null) {
            requireView().findViewById<ConstraintLayout>(ViewIds.requestContainer).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.settingContainer).visibility = View.VISIBLE
        } else {
            ImageSize.ProfileS.loadWithDefaults(requireView().findViewById<ImageView>(ViewIds.requestUserImage), sentInfo.second, true)
            requireView().findViewById<TextView>(ViewIds.requestUserName).text = sentInfo.first
            requireView().findViewById<ConstraintLayout>(ViewIds.requestContainer).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.settingContainer).visibility = View.GONE
        }


        requireView().findViewById<RecyclerView>(ViewIds.receivedRecyclerView).apply {
            // A new horizontal layout manager is installed on each call, replacing any earlier one
            // along with its scroll position.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = receivedInvitationAdapter
        }

        // Invitations from blocked users are left out of the list
        if (!receivedInvitationList.isNullOrEmpty()) {
            // Rows are sorted by ExpiresTimeComparator, and rows from users that
            // ViewerBlockListManager reports as blocked are dropped. When the list is null or
            // empty, the adapter keeps the items it already has.
            receivedInvitationAdapter.setItems(receivedInvitationList
                    ?.sortedWith(ExpiresTimeComparator())
                    ?.filter { !ViewerBlockListManager.getInstance().isBlocked(it.first.hashedId) }
                    ?.mapTo(ArrayList<ItemView<*>>()) { PkInvitationItemBinder(it.first, it.second, downloadBasePath, uiEventBus) } ?: ArrayList())
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.receivedContainer).visibility = View.VISIBLE

        updateReceivedView()
    }

    private fun updateReceivedView() {
        // Visibility is decided from the unfiltered backing list, not from the adapter. Example:
        // with no invitations, the message reads no requests received when the switch is on and
        // can't receive requests when it is off.
        if (receivedInvitationList.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.receivedRecyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.receivedEmptyView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.receivedEmptyView).text = when (requireView().findViewById<SwitchCompat>(ViewIds.receivedSwitch).isChecked) {
                true -> getString(R.string.liveglobal_yourbattles_desc_norequestsreceived)
                false -> getString(R.string.liveglobal_yourbattles_desc_cantreceiverequests)
            }
        } else {
            requireView().findViewById<RecyclerView>(ViewIds.receivedRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.receivedEmptyView).visibility = View.GONE
        }
    }

    private fun findRandomStreamer() {
        PkService.findRandom2(
                object : LifecycleObservedApiSubscriber<ResultContainer<StreamerView>>(this) {
                    override fun onResult(interactiveStreamerViewResultContainer: ResultContainer<StreamerView>) {
                        // A found streamer goes to sendInvitation with no reward type or duration.
                        // A null result posts NO_STREAMER and closes the panel.
                        interactiveStreamerViewResultContainer.result?.let { t ->
                            sendInvitation(t)
                        } ?: run {
                            EventBus.getDefault().post(PKInviteEvent(PKInviteEvent.EventType.NO_STREAMER))
                            close()
                        }
                    }

                    // On error only a toast is shown and the panel stays open.
                    override fun handleUnhandledError(e: Throwable) {
                        UiUtil.showToastResource(ErrorMapper.messageForError(e))
                    }
                }
        )
    }

    /**
     * The pick fragment's PickEvent arrives on the default bus and carries the chosen streamer,
     * reward type and duration.
     */
    @Subscribe
    fun onPickItemEvent(event: BroadCastingPKPickFragment.PickEvent) {
        sendInvitation(event.streamer, event.rewardType, event.duration)
    }

    private fun sendInvitation(streamer: StreamerView?, rewardType: PKRewardType? = null, duration: Long? = null) {
        // A streamer without an on-air stream id is only logged. No progress, toast or request
        // follows.
        val onAirStreamId = streamer?.onAirStreamProp?.onAirStreamId ?: ""
        if (TextUtils.isEmpty(onAirStreamId)) {
            Logger.log(TAG, "no onAirStreamId-> streamer=$streamer")
            return
        }
        // For random mode, duration and rewardType are null.
        val request = InvitePKRequest(onAirStreamId, duration, rewardType)

        showProgress()
        PkService.invite3(request, object : LifecycleObservedApiSubscriber<ResultContainer<PKInvitationView>>(this) {
            override fun onResult(result: ResultContainer<PKInvitationView>) {
                // On success SENT is posted and the panel closes, so sentInvitationInfo is not
                // updated here. A null result only hides the progress.
                result.result?.let { invitationView ->
                    streamer?.let {
                        EventBus.getDefault().post(PKInviteEvent(
                                PKInviteEvent.EventType.SENT,
                                PKStreamerTinyView.create(streamer as UserView),
                                invitationView))
                        close()
                    }
                }

                hideProgress()
            }

            // The progress is hidden first, and then the base class's forbidden handling and its
            // return value are passed through.
            override fun onForbidden(headerResponse: HeaderResponse): Boolean {
                hideProgress()
                return super.onForbidden(headerResponse)
            }

            override fun handleUnhandledError(e: Throwable) {
                hideProgress()
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
            }
        })
    }

    private fun cancelInvitation() {
        // Progress is shown before the null checks on the invitation and its id.
        showProgress()
        sentInvitationInfo?.second?.let {
            it.pkInvitationId?.let { id ->
                PkService.cancelInvitation(
                        PKInvitationIdRequest(id),
                        object : LifecycleObservedApiSubscriber<ResultContainer<*>>(this) {
                            override fun handleUnhandledError(e: Throwable) {
                                hideProgress()
                                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                                // The panel closes even when cancelling fails, after the error
                                // toast.
                                close()
                            }

                            override fun onResult(result: ResultContainer<*>?) {
                                hideProgress()
                                // The CANCELLED event carries the field values as they are when
                                // the response arrives.
                                EventBus.getDefault().post(PKInviteEvent(
                                        PKInviteEvent.EventType.CANCELLED,
                                        sentInvitationInfo?.first,
                                        sentInvitationInfo?.second))
                                close()
                            }
                        }
                )
            }
        }
    }

    private fun closeMatch() {
        // Runs only when a match id is present. Success closes the panel, while an error only
        // shows a toast.
        matchedInfo?.second?.let {
            PkService.closeMatch2(
                    PKMatchIdRequest(it),
                    object : LifecycleObservedApiSubscriber<Any?>(this) {
                        override fun handleUnhandledError(e: Throwable) {
                            UiUtil.showToastResource(ErrorMapper.messageForError(e))
                        }

                        override fun onResult(result: Any?) {
                            close()
                        }
                    }
            )
        }
    }

    private fun showPickModeFragment() {
        // Does nothing without a manager, or when a fragment with this tag is already in the
        // bottom menu.
        if (bottomMenuManager == null || bottomMenuManager.hasFragment("BroadCastingPKPickFragment")) {
            return
        }

        val req = BottomMenuManager.TransactionRequest(
                BroadCastingPKPickFragment(bottomMenuManager).also {
                    it.arguments = Bundle().apply {
                        putLong(ARG_BROADCAST_FINISH_TIME, broadcastFinishTime)
                    }
                },
                "BroadCastingPKPickFragment"
        ).also {
            it.mode = BottomMenuManager.TransactionType.ADD_HIDING
        }.withPopupAnimation()

        bottomMenuManager.show(req)
    }

    private fun showAboutPopup() {
        // Same guard as the pick popup, keyed on the about fragment's tag.
        if (bottomMenuManager == null || bottomMenuManager.hasFragment("BroadCastingPKAboutFragment")) {
            return
        }

        val f = BroadCastingPKAboutFragment(bottomMenuManager)
        bottomMenuManager.show(BottomMenuManager.TransactionRequest(f, "BroadCastingPKAboutFragment")
                .also { it.mode = BottomMenuManager.TransactionType.ADD_HIDING })
    }

    /**
     * Every request path here pairs this with hideProgress in its callbacks.
     */
    private fun showProgress() {
        requireView().findViewById<FrameLayout>(ViewIds.progressContainer).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<FrameLayout>(ViewIds.progressContainer).visibility = View.GONE
    }

    /**
     * type holds one of the EventType constants. The one-argument constructor, used for
     * NO_STREAMER, leaves streamer and invitation null.
     */
    class PKInviteEvent(val type: Int, val streamer: PKStreamerTinyView?, val invitation: PKInvitationView?) {
        constructor(type: Int) : this(type, null, null)

        object EventType {
            const val SENT = 1
            const val CANCELLED = 2
            const val NO_STREAMER = 3
        }
    }

    /**
     * Posted in two forms: with user and invitationInfo when a received row is accepted, or with
     * only ignoreReceivedPK = true when receiving is switched off.
     */
    class ReceivedPKEvent(val user: User? = null,
                          val invitationInfo: PKInvitationInfo? = null,
                          val ignoreReceivedPK: Boolean = false) {
    }

    @Subscribe
    fun onReceivedItemEvent(event: PkInvitationItemBinder.PkInvitationEvent) {

        // Row event types other than CLICKED and EXPIRED are ignored.
        when (event.actionType) {
            PkInvitationItemBinder.PkInvitationEvent.PkInvitationEventType.CLICKED -> {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequest_Click", "ListType")
                // The accept step is deferred in a lambda so it can run either at once or after
                // the cancel dialog's callback.
                val showMatchFragment = {
                    EventBus.getDefault().post(ReceivedPKEvent(
                            user = event.user,
                            invitationInfo = event.invitation))
                    close()
                }
                // A pending sent invitation has to be cancelled before accepting a received one
                if (sentInvitationInfo == null) {
                    showMatchFragment()
                } else {
                    // The dialog gets the pending invitation id and two callbacks. The first posts
                    // CANCELLED and then accepts the row, and the second only closes the panel.
                    PkDialogs.showCancelRequestDialog(activity, sentInvitationInfo?.second?.pkInvitationId, Runnable {
                        EventBus.getDefault().post(PKInviteEvent(
                                PKInviteEvent.EventType.CANCELLED,
                                sentInvitationInfo?.first,
                                sentInvitationInfo?.second))
                        showMatchFragment.invoke()
                    }, Runnable { close() })
                }
            }

            PkInvitationItemBinder.PkInvitationEvent.PkInvitationEventType.EXPIRED -> {
                // An expired row is only removed locally. No server call is made here.
                removeReceivedPK(event.invitation)
            }

            else -> {
            }
        }
    }

    companion object {
        /**
         * Serves as the bottom menu tag used by hasFragment and findFragment, and also as the log
         * tag.
         */
        const val TAG = "BroadCastingPKInviteFragment"

        private const val ARG_SENT_INVITATION_INFO = "arg.sentInvitationInfo"

        private const val ARG_SENT_MATCHED_INFO = "arg.matchedInfo"

        private const val ARG_RECEIVED_INVITATION_INFO = "arg.receivedInvitationInfo"

        private const val ARG_DOWNLOAD_BASE_PATH = "arg.downloadBasePath"

        private const val ARG_BROADCAST_FINISH_TIME = "arg.broadcastFinishTime"

        /**
         * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
         */
        private const val DURATION_OF_RANDOM_MODE = 5 * 60 * 1000L

        /**
         * Refuses to open a second copy with the same TAG. Both pairs and the list go into the
         * Bundle through putSerializable, so their contents must be Serializable for the arguments
         * to be saved.
         */
        private fun openFragment(sentInvitationInfo: Pair<PKStreamerTinyView, PKInvitationView>?,
                                 matchedInfo: Pair<PKStreamerTinyView, String>?,
                                 receivedInvitationList: ArrayList<Pair<User, PKInvitationInfo>>?,
                                 downloadBasePath: String,
                                 broadcastFinishTime: Long,
                                 bottomMenuManager: BottomMenuManager) {
            if (bottomMenuManager.hasFragment(TAG)) {
                Logger.log(TAG, "Already $TAG")
                return
            }

            val req = BottomMenuManager.TransactionRequest(
                    BroadCastingPKInviteFragment(bottomMenuManager).also {
                        it.arguments = Bundle().apply {
                            putSerializable(ARG_SENT_INVITATION_INFO, sentInvitationInfo)
                            putSerializable(ARG_SENT_MATCHED_INFO, matchedInfo)
                            putSerializable(ARG_RECEIVED_INVITATION_INFO, receivedInvitationList)
                            putString(ARG_DOWNLOAD_BASE_PATH, downloadBasePath)
                            putLong(ARG_BROADCAST_FINISH_TIME, broadcastFinishTime)
                        }
                    },
                    TAG
            ).withPopupAnimation()
            bottomMenuManager.show(req)
        }

        @JvmStatic
        fun showNoMatch(sentInvitationInfo: Pair<PKStreamerTinyView, PKInvitationView>?,
                        receivedInvitationList: ArrayList<Pair<User, PKInvitationInfo>>?,
                        downloadBasePath: String,
                        broadcastFinishTime: Long,
                        bottomMenuManager: BottomMenuManager) {
            openFragment(sentInvitationInfo, null, receivedInvitationList, downloadBasePath, broadcastFinishTime, bottomMenuManager)
        }

        @JvmStatic
        fun showWithMatch(matchedInfo: Pair<PKStreamerTinyView, String>?,
                          receivedInvitationList: ArrayList<Pair<User, PKInvitationInfo>>?,
                          downloadBasePath: String,
                          broadcastFinishTime: Long,
                          bottomMenuManager: BottomMenuManager) {
            openFragment(null, matchedInfo, receivedInvitationList, downloadBasePath, broadcastFinishTime, bottomMenuManager)
        }

        @JvmStatic
        fun isShow(bottomMenuManager: BottomMenuManager): Boolean {
            return findFragment(bottomMenuManager) != null
        }

        @JvmStatic
        fun addReceivedPK(user: User, invitationInfo: PKInvitationInfo, bottomMenuManager: BottomMenuManager) {
            // Does nothing when the panel is not showing.
            findFragment(bottomMenuManager)?.also { it.addReceivedPK(user, invitationInfo) }
        }

        @JvmStatic
        fun cancelReceivedPK(invitationInfo: PKInvitationInfo, bottomMenuManager: BottomMenuManager) {
            // Removes the invitation's rows by id from the live panel, and does nothing when the
            // panel is not showing.
            findFragment(bottomMenuManager)?.also { it.removeReceivedPK(invitationInfo) }
        }

        /**
         * Looks up the fragment by TAG and returns null when the fragment under that tag is of
         * another type.
         */
        private fun findFragment(bottomMenuManager: BottomMenuManager): BroadCastingPKInviteFragment? {
            val f = bottomMenuManager.findFragment<Fragment>(TAG)
            return if (f is BroadCastingPKInviteFragment) f else null
        }
    }
}
