/*
 * Runs the broadcaster's guest-call dialog. It first loads the guest-stream detail, which holds
 * the applicant permission, the invitation states and the applicant list. It then pages the viewer
 * list through the activity-scoped BroadcastingMainViewModel. Item clicks arrive on a private
 * EventBus and become invites, cancellations, disconnects or profile requests, and the results are
 * posted to the default EventBus as FragmentEvent or QueryItem. The inherited isLoading flag lets
 * only one load or network action run at a time, and isShowPopup stops confirmation popups from
 * stacking. The dialog has two panes, the viewer list and a view-mode selector, and the guest-call
 * mode LiveData drives the selector icons and the header item.
 */
package com.linecorp.linecast.p7creator2

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView
import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitationView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UpdateApplicantPermissionRequest
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType
import com.linecorp.linecast.apiservice.StreamerService
import com.linecorp.linecast.p7chat.ActiveViewerManager
import com.linecorp.linecast.p7creator.event.QueryItem
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.ItemLoadDialogFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem
import com.linecorp.linecast.ui.common.listing.itemview.CollaboModeSelectorItem
import com.linecorp.linecast.ui.common.listing.itemview.SimpleSwitchItem
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.widget.ErrorView

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.ArrayList
import java.util.HashMap

/**
 * When no pool is passed, the mode-change checks below always see false and mode switches are
 * never blocked.
 */
class BroadCastingCollaboFragment2 constructor(
        private val collaboViewControllerPool: CollaboViewController.ControllerPool? = null
) : ItemLoadDialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Looked up again on every access, so it is null once the fragment is detached. Because it is
     * scoped to the host activity, guestCallModeHolder state is shared with anything else in that
     * activity that uses the same ViewModel class.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() = activity?.let { ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java) }

    private var progress: ProgressBar? = null
    internal var error: ErrorView? = null
    /**
     * Paging cursor passed to fetchRankingStreamers; loadFirst clears it to null so a fresh list
     * starts from the first page.
     */
    internal var next: String? = null

    private var collaboContainer: ViewGroup? = null
    private var viewModeContainer: ViewGroup? = null
    private var standardModeContainer: ViewGroup? = null
    private var expandedModeContainer: ViewGroup? = null
    private var standardIcon: ImageView? = null
    private var expandedIcon: ImageView? = null
    private var viewModeBackIconContainer: ViewGroup? = null
    private var emptyViewInGuestCallContainer: View? = null

    /**
     * Both indices are reset to 0 each time onCreateDialog builds the dialog.
     */
    internal var allViewerListIdx = 0
    internal var applyViewerListIdx = 0
    var activeUserListManager: ActiveViewerManager? = null

    /**
     * Set while an invite-cancel or disconnect confirmation is open, so repeated taps cannot open
     * a second popup.
     */
    internal var isShowPopup = false
    /**
     * Stays DENY unless a loaded detail carries a non-null applicant value.
     */
    internal var guestCallApplicant: GuestCallApplicant = GuestCallApplicant.DENY

    /**
     * Keyed by viewer id and rebuilt from scratch on every successful detail load.
     */
    internal val invitationStateMap = HashMap<String, GuestStreamInvitationView.Status>()
    /**
     * Its size decides whether turning the applicant switch off needs a confirmation first.
     */
    internal val aplicantViewMap = HashMap<String, GuestStreamApplicantView>()
    /**
     * Private to this dialog: list items post here, and this fragment subscribes from
     * onCreateDialog until onDestroyView.
     */
    internal val uiEventBus = EventBus()
    internal var collaboHeaderItem:  CollaboModeSelectorItem? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses go to onKey, which can return from the mode pane instead of closing the
        // dialog.
        dialog.setOnKeyListener(this)

        applyViewerListIdx = 0
        allViewerListIdx = 0

        // The views must be looked up before the listeners below, because those calls dereference
        // them with !!.
        initView(dialog)
        // The header item must exist before updateGuestCallViewMode runs further down, since that
        // method dereferences it with !!.
        collaboHeaderItem = CollaboModeSelectorItem(uiEventBus)
        val headerItem= collaboHeaderItem!!
        adapter.setItems(ArrayList<ItemView<*>>().apply {
            add(headerItem)
        })
        // Starts the async detail load; its callback later triggers the first viewer-list page.
        initLoad()
        uiEventBus.register(this)

        error?.setListener(object : ErrorView.ReloadListener {
            override fun onClickReloadButton() {
                initLoad()
            }
        })

        // The back icon in the mode pane returns to the viewer list.
        viewModeBackIconContainer!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showCollaboView(true)
            }

        })
        expandedModeContainer!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // While the pool reports a ready controller, the mode is locked: the tap only
                // shows a toast and nothing changes.
                if (collaboViewControllerPool?.hasReadyController() == true) {
                    LineCastApp.getConfig().showShort(resources.getString(R.string.liveglobal_guestcallsettings_toast_unabletochangeguestcallmode))
                    return
                }
                val viewModel = viewModel!!
                // setGuestCallMode and the analytics event run only when the mode really changes.
                // Tapping the already-selected mode is a no-op.
                if (viewModel.guestCallModeHolder.guestCallModeLiveData.value != GuestCallModeType.EXPANDED) {
                    this@BroadCastingCollaboFragment2.viewModel!!.guestCallModeHolder.setGuestCallMode(GuestCallModeType.EXPANDED)
                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","Option_Change_Expanded",null))
                }
            }

        })
        // Same flow as the expanded option, mirrored for STANDARD.
        standardModeContainer!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (collaboViewControllerPool?.hasReadyController() == true) {
                    LineCastApp.getConfig().showShort(resources.getString(R.string.liveglobal_guestcallsettings_toast_unabletochangeguestcallmode))
                    return
                }
                val viewModel = viewModel!!
                if (viewModel.guestCallModeHolder.guestCallModeLiveData.value != GuestCallModeType.STANDARD) {
                    this@BroadCastingCollaboFragment2.viewModel!!.guestCallModeHolder.setGuestCallMode(GuestCallModeType.STANDARD)
                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","Option_Change_Standard",null))
                }
            }

        })
        val viewModel = viewModel!!
        // The observer is tied to this fragment's lifecycle, so it stops when the fragment is
        // destroyed.
        viewModel.guestCallModeHolder.guestCallModeLiveData.observe(this, object : Observer<GuestCallModeType>{
            override fun onChanged(value: GuestCallModeType?) {
                updateGuestCallViewMode(value)
            }

        })
        // Applies the current mode at once, so the icons and header match before the first
        // LiveData delivery.
        updateGuestCallViewMode(this.viewModel!!.guestCallModeHolder.guestCallModeLiveData.value)

        // A tap outside the content dismisses the dialog.
        emptyViewInGuestCallContainer!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@BroadCastingCollaboFragment2.dismissAllowingStateLoss()
            }

        })
        return dialog
    }

    /**
     * Each lookup yields null if the layout lacks that id. The !! uses in onCreateDialog, onKey
     * and updateGuestCallViewMode would then throw.
     */
    fun initView(dialog: Dialog){
        progress = dialog.findViewById(R.id.progress)
        error = dialog.findViewById(R.id.error)

        viewModeContainer = dialog.findViewById(R.id.view_mode_container)
        collaboContainer = dialog.findViewById(R.id.collabo_container)
        standardModeContainer = dialog.findViewById(R.id.standard_mode_layout)
        expandedModeContainer = dialog.findViewById(R.id.expanded_mode_layout)
        viewModeBackIconContainer = dialog.findViewById(R.id.back_icon_container)
        standardIcon = dialog.findViewById(R.id.access_standard_mode)
        expandedIcon = dialog.findViewById(R.id.access_expanded_mode)
        emptyViewInGuestCallContainer = dialog.findViewById(R.id.empty_view)
    }

    override fun getLayoutId() = R.layout.new_fragment_broad_casting_collabo

    override fun onDestroyView() {
        // Unregistering first means no item event can reach this fragment while its views are torn
        // down.
        uiEventBus.unregister(this)

        aplicantViewMap.clear()
        invitationStateMap.clear()
        progress = null
        error = null

        super.onDestroyView()
    }

    /**
     * Without a stream id there is nothing to load, so the dialog closes instead of showing an
     * error.
     */
    private fun initLoad() {
        val streamId = viewModel?.streamingUrlInfo?.streamId
        if (streamId == null) {
            close()
            return
        }

        // The progress view replaces the list only when the adapter is empty. Otherwise the
        // existing rows stay on screen during a reload.
        if (adapter.itemCount == 0) {
            showProgressView()
        }

        // Runs in the view model's scope, so it can finish after this fragment is gone;
        // LoadDetailCallback checks for that.
        viewModel?.viewModelScope?.launch(block = FetchAndNotifyLambda(streamId, LoadDetailCallback()))

    }

    /**
     * Handles the detail load. It shows an error view on failure or on a null detail. On success
     * it refreshes the permission and both lookup maps, then starts the viewer list.
     */
    private inner class LoadDetailCallback() : (Result<Any?>) -> Unit {

        override fun invoke(result: Result<Any?>) {
            // Results that arrive after the fragment is no longer active are dropped without
            // touching views.
            if (!FragmentUtils.isActive(this@BroadCastingCollaboFragment2)) {
                return
            }

            if (result.isSuccess) {
                // A successful result whose container or inner result is null counts as missing
                // detail and shows the unknown-error message.
                val detail: GuestStreamDetailView? = (result.getOrNull() as ResultContainer<*>?)?.let { it.result as GuestStreamDetailView? }
                if (detail == null) {
                    error?.showError(0, ErrorMapper.messageForResultCode(R.string.common_error_unknown), R.string.common_reload)
                    showErrorView()
                } else {

                    detail.applicant?.let {
                        this@BroadCastingCollaboFragment2.guestCallApplicant = it
                    }

                    // The maps are cleared before refilling, so viewers missing from the new
                    // detail lose their old entries.
                    this@BroadCastingCollaboFragment2.invitationStateMap.clear()
                    this@BroadCastingCollaboFragment2.aplicantViewMap.clear()

                    detail.invitationList?.takeIf { !it.isNullOrEmpty() }
                            ?.let {
                                it.forEach { it1 -> this@BroadCastingCollaboFragment2.invitationStateMap.put(it1.viewer.id!!, it1.status) }
                            }

                    detail.applicantViewList?.takeIf { !it.isNullOrEmpty() }
                            ?.let {
                                it.forEach { it1 -> this@BroadCastingCollaboFragment2.aplicantViewMap.put(it1.viewer.id!!, it1) }
                            }
                    // The list load starts only after both maps hold the fresh data.
                    loadFirst()
                }
            } else {
                val e = result.exceptionOrNull()!!
                error?.showError(0, ErrorMapper.messageForError(e), R.string.common_reload)
                showErrorView()
            }
        }
    }

    /**
     * A call made while a load is running is dropped, not queued. When it does run, it resets
     * paging so the list restarts from its first page.
     */
    override fun loadFirst() {
        if (isLoading) {
            return
        }

        isLoading = true
        hasNext = false
        next = null
        loadViewList(true)

    }

    /**
     * Unlike loadFirst, this keeps the current next cursor and hasNext, so it continues from the
     * last page fetched.
     */
    override fun loadNext() {
        if (isLoading) {
            return
        }
        isLoading = true
        loadViewList(false)
    }

    /**
     * firstLoad goes to the result handler so it can tell a fresh list from an appended page.
     */
    private fun loadViewList(firstLoad: Boolean) {
        val viewModel = viewModel ?: return
        val streamId = viewModel.streamingUrlInfo?.streamId
        if (streamId == null) {
            return
        }
        this.viewModel?.fetchRankingStreamers(streamId, next, ViewerListResultHandler(this,firstLoad))
    }

    /**
     * No network call is made here. It posts an Invite event with the viewer id to the default bus
     * and dismisses the dialog, and isLoading is not cleared because the dialog is closing.
     */
    private fun invite(viewerId: String) {
        if (isLoading) {
            return
        }
        isLoading = true
        EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.Invite, viewerId))
        close()
    }

    // Index of the first active viewer item, or -1 when there is none
    internal fun getGuestTopInsertPosition(arrayList: java.util.ArrayList<ItemView<*>>): Int {
        // Example: for [header, applicant item, active viewer, active viewer] the scan returns 2.
        for (i in arrayList.indices) {
            if (arrayList.get(i) is CollaboActiveViewerItem) {
                return i
            }
        }
        return -1
    }


    /**
     * A null mode or any other mode leaves the icons unchanged, but row 0 is still refreshed.
     */
    private fun updateGuestCallViewMode(guestCallModeType:GuestCallModeType?){
        when(guestCallModeType){
            GuestCallModeType.EXPANDED ->{
                standardIcon!!.setBackgroundResource(R.drawable.img_view_mode_checking_unselected)
                expandedIcon!!.setBackgroundResource(R.drawable.img_view_mode_checking_selected)
                // The header row's text follows the selected mode; the notify below makes the
                // change show.
                collaboHeaderItem!!.modeChangeListener = SplitScreenModeText()
            }
            GuestCallModeType.STANDARD ->{
                standardIcon!!.setBackgroundResource(R.drawable.img_view_mode_checking_selected)
                expandedIcon!!.setBackgroundResource(R.drawable.img_view_mode_checking_unselected)
                collaboHeaderItem!!.modeChangeListener = StandardModeText()
            }
            else -> {}
        }
        adapter.notifyItemChanged(0)
    }
    /**
     * The stream id is checked before isLoading, so a missing id returns without claiming the
     * loading flag.
     */
    private fun cancelInvite(viewerId: String, holder: CollaboActiveViewerItem.ViewerStateHolder) {
         val viewModel = viewModel?:return
         val streamId = viewModel.streamingUrlInfo?.streamId
         if(streamId==null){
             return
         }
        if (isLoading) {
            return
        }
        isLoading = true
        // isLoading is cleared only if the fragment is still active when the result arrives.
        this.viewModel?.fetchStreamerInfo(streamId,viewerId, object :(Result<Any?>)->Unit{
            override fun invoke(result: Result<Any?>) {
                if (!FragmentUtils.isActive(this@BroadCastingCollaboFragment2)) {
                    return
                }
                isLoading = false
                if(result.isSuccess){
                    // On success the row goes back to the INVITE state and the whole list is
                    // redrawn before InviteCancelled is posted.
                    holder.setState(CollaboActiveViewerItem.ViewerState.INVITE)
                    adapter.notifyDataSetChanged()
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.InviteCancelled, viewerId))
                }else{
                    UiUtil.showToastResource(ErrorMapper.messageForError(result.exceptionOrNull()!!))
                }
            }
        })
    }
    /**
     * Same flow as cancelInvite but uses fetchStreamerPlayInfo. On success the row also returns to
     * INVITE, and a Disconnected event is posted.
     */
    private fun disconnect(viewerId:String,holder: CollaboActiveViewerItem.ViewerStateHolder){
        val viewModel = viewModel?:return
        val streamId = viewModel.streamingUrlInfo?.streamId
        if(streamId==null){
            return
        }
        if (isLoading) {
            return
        }
        isLoading = true
        this.viewModel?.fetchStreamerPlayInfo(streamId,viewerId,object: (Result<Any?>)->Unit{
            override fun invoke(result: Result<Any?>) {
                if(!FragmentUtils.isActive(this@BroadCastingCollaboFragment2)){
                    return
                }
                isLoading = false
                if(result.isSuccess){
                    holder.setState(CollaboActiveViewerItem.ViewerState.INVITE)
                    adapter.notifyDataSetChanged()
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.Disconnected, viewerId))
                }else{
                    UiUtil.showToastResource(ErrorMapper.messageForError(result.exceptionOrNull()!!))
                }
            }
        })
    }
    /**
     * Handles taps on applicant rows: SNAPSHOT invites the applicant, and PROFILE opens their
     * profile and closes the dialog.
     */
    @Subscribe
    fun onCandidateGuestItemEvent(event: ApplicantGuestItem.ApplicantEvent) {
        // The applicant object's viewer is used. Its id drives both the invite
        // and the profile event.
        val applicant = event.applicant.viewer
        if (event.action == ApplicantGuestItem.ApplicantEvent.ActionKind.SNAPSHOT) {

            invite(applicant.id!!)
            // The row's rank is sent as the analytics value for the invite tap.
            EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","ApplyViewerList_Click",event.rank.toLong()))
            return
        }
        if (event.action == ApplicantGuestItem.ApplicantEvent.ActionKind.PROFILE) {
            EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.Profile, applicant.id))
            close()
            // The rank falls back to 0 when there is no manager or it returns null. Example: rank
            // 2 posts both the TopSender event and the plain event; rank 5 or 0 posts only the
            // plain one.
            var rank: Int = activeUserListManager?.getRank(event.applicant.viewer.id) ?: 0
            if (rank in 1..3) {
                EventBus.getDefault().post(QueryItem("UserPopup_Click", "TopSender_GuestCall_ApplyViewer", null))
            }
            EventBus.getDefault().post(QueryItem("UserPopup_Click", "GuestCall_ApplyViewer", null))
        }
    }

    /**
     * Handles active-viewer rows. With inviteKind, the row's current state chooses the action;
     * with acceptKind, the tap opens the profile.
     */
    @Subscribe
    fun onCandidateGuestItemEvent(event:CollaboActiveViewerItem.InviteRequest) {
        if (event.position == CollaboActiveViewerItem.InviteRequest.ActionKind.inviteKind) {
            // A row with no state is ignored.
            val state = event.state.state?: return
            when(state){
                // ACCEPT and INVITE both send an invite and differ only in the analytics posted.
                CollaboActiveViewerItem.ViewerState.ACCEPT -> {
                    invite(event.user.id!!)
                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","AllViewerList_Accept",null))

                }
                CollaboActiveViewerItem.ViewerState.INVITE -> {
                    invite(event.user.id!!)
                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","AllViewerList_Invite",event.sourceType.toLong()))
                }
                CollaboActiveViewerItem.ViewerState.INVITED -> {
                    // If a confirmation is already open, the tap does nothing, including its
                    // analytics event.
                    if(!isShowPopup){
                        isShowPopup = true
                        UiUtil.askOkCancelWithButtons(context, getString(R.string.liveglobal_cancelguestconfirmpopup_desc_cancelinvite),
                                object:LabeledRunnable(getString(R.string.liveglobal_cancelguestconfirmpopup_button_yes)){
                                    override fun run() {
                                        // cancelInvite only starts an async call, so the popup
                                        // flag is cleared right away, not when the request
                                        // finishes.
                                        cancelInvite(event.user.id!!,event.state)
                                        isShowPopup = false
                                    }
                                }, object:LabeledRunnable(getString(R.string.liveglobal_cancelguestconfirmpopup_button_no)){
                            override fun run() {
                                isShowPopup = false
                            }
                        })
                        // The analytics event is posted when the popup opens, whether or not the
                        // user then confirms.
                        EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","AllViewerList_InviteCancel",null))
                    }
                }
                CollaboActiveViewerItem.ViewerState.DISCONNECT -> {
                    if(!isShowPopup){
                        isShowPopup = true
                        UiUtil.askOkCancelWithButtons(context, getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect),
                                object:LabeledRunnable(getString(R.string.liveglobal_removeguestpopup_button_disconnect)){
                                    override fun run() {
                                        // As with cancellation, the flag is reset as soon as the
                                        // async disconnect is started.
                                        disconnect(event.user.id!!,event.state)
                                        isShowPopup = false
                                    }
                                }, object:LabeledRunnable(getString(R.string.common_cancel)){
                            override fun run() {
                                isShowPopup = false
                            }
                        })
                        EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","AllViewerList_Disconnect",null))
                    }
                }
                else -> {}
            }

        }
         else if (event.position==CollaboActiveViewerItem.InviteRequest.ActionKind.acceptKind){
            EventBus.getDefault().post(FragmentEvent(FragmentEvent.FragmentEventType.Profile,event.user.id))
            close()
            // Same rank rule as for applicants: ranks 1 to 3 also post the TopSender event.
            var rank = activeUserListManager?.getRank(event.user.id)?:0
            if (rank in 1..3){
                EventBus.getDefault().post(QueryItem("UserPopup_Click", "TopSender_GuestCall_AllViewer", null))
            }
            EventBus.getDefault().post(QueryItem("UserPopup_Click", "GuestCall_AllViewer", null))

        }
    }

    @Subscribe
    fun onChangedOptionItemEvent(event: SimpleSwitchItem.SwitchChangeEvent) {
        // The switch stays disabled until the request ends or the user cancels, which blocks taps
        // in the meantime.
        event.state.setEnabled(false)

        val okAction =  object: LabeledRunnable(getString(R.string.common_ok)) {
            override fun run() {
                // checked maps to ALLOW and unchecked to DENY.
                val applicant = if(event.checked) GuestCallApplicant.ALLOW else GuestCallApplicant.DENY
                StreamerService.updateApplicantPermission2(UpdateApplicantPermissionRequest(applicant),
                        object : LifecycleObservedApiSubscriber<ResultContainer<*>>(this@BroadCastingCollaboFragment2) {

                            private fun enableSwitch() {
                                event.state.setEnabled(true)
                            }

                            // On failure the switch is flipped back and row 0 is redrawn, so the
                            // UI shows the permission as it was before the tap.
                            override fun handleUnhandledError(e: Throwable) {
                                event.state.setChecked(!event.checked)
                                adapter.notifyItemChanged(0)
                                enableSwitch()
                                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                            }

                            override fun onResult(ignored: ResultContainer<*>?) {
                                enableSwitch()
                                // On success the detail is reloaded, so the applicant data and the
                                // permission match the server.
                                initLoad()
                                if(event.checked){
                                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","AllowInviteRequest_On",null))
                                }else{
                                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","AllowInviteRequest_Off",null))
                                }
                            }
                        })
            }
        }

        // Only turning requests off while applicants are pending asks for confirmation. Example:
        // three applicants and the switch turned off show the popup; turning it on, or having no
        // applicants, sends the request directly.
        if(!event.checked && this.aplicantViewMap.size != 0){
            UiUtil.askOkCancelWithButtons(context, getString(R.string.liveglobal_guestinviterequests_desc_disabled), okAction,
                    object: LabeledRunnable(getString(R.string.common_cancel)){
                override fun run() {
                    // Cancelling undoes the optimistic toggle and re-enables the switch without
                    // calling the server.
                    event.state.setChecked(!event.checked)
                    event.state.setEnabled(true)
                    adapter.notifyItemChanged(0)
                }
            })
        }else{
            okAction.run()
        }
    }

    @Subscribe
    fun onCollaboHeaderItemEvent(event: CollaboModeSelectorItem.ModeSelectEvent){
        showCollaboView(false)
        EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","OptionTap_Click",null))

    }

    protected fun close() {
        // dismissAllowingStateLoss does not throw if the dialog closes after the fragment's state
        // has been saved, which can happen when async callbacks close it.
        dismissAllowingStateLoss()
    }

    /**
     * These three helpers keep exactly one of progress, error and list visible.
     */
    internal fun showContentView() {
        progress?.visibility = View.GONE
        error?.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun showProgressView() {
        progress?.visibility = View.VISIBLE
        error?.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    internal fun showErrorView() {
        progress?.visibility = View.GONE
        error?.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Only ACTION_DOWN of the back key is handled; the matching ACTION_UP returns false. In the
     * mode pane, back returns to the list; otherwise the dialog is dismissed.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN){
            if(viewModeContainer!!.visibility==View.VISIBLE){
                showCollaboView(true)
            }else{
                this.dismiss()
            }
            return true
        }
        return false
    }
    /**
     * When showing the mode pane, the list becomes INVISIBLE rather than GONE, so it keeps its
     * layout space. The analytics event reports the current mode and is skipped while the mode is
     * null.
     */
    private fun showCollaboView(show: Boolean){
        if(show){
            collaboContainer?.visibility = View.VISIBLE
            viewModeContainer?.visibility = View.GONE

        }else{
            viewModeContainer?.visibility = View.VISIBLE
            collaboContainer?.visibility = View.INVISIBLE
            val viewModel = viewModel!!
            val value = viewModel.guestCallModeHolder.guestCallModeLiveData.value ?: return
            when(value){
                GuestCallModeType.EXPANDED -> {
                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","Option_Default_Expanded",null))
                }
                GuestCallModeType.STANDARD -> {
                    EventBus.getDefault().post(QueryItem("GuestCallInviteWindow_Detail","Option_Default_Standard",null))
                }
                else -> {}
            }
        }
    }
   /**
    * TAG is a fixed string naming this fragment.
    */
   companion object {
      const val TAG = "BroadCastingCollaboFragment2"
        /**
         * Passes the pool to the constructor, which makes the ready-controller check active for
         * mode changes.
         */
        fun create(collaboViewControllerPool: CollaboViewController.ControllerPool): BroadCastingCollaboFragment2 {
            val fragment = BroadCastingCollaboFragment2(collaboViewControllerPool)
            return fragment
        }
    }
    /**
     * Posted on the default EventBus for each guest action this dialog hands off. type names the
     * action and viewerId names the viewer it concerns.
     */
    data class FragmentEvent(val type: FragmentEventType?, val viewerId: String?) {
        enum class FragmentEventType {
            Invite,
            InviteCancelled,
            Disconnected,
            Profile
        }

    }

}
