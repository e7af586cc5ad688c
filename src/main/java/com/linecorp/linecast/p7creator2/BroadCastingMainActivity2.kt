package com.linecorp.linecast.p7creator2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.BlockRequest
import com.linecorp.linecast.apiclient.p7model.MentionUser
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest
import com.linecorp.linecast.apiservice.StreamAdminService
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest
import com.linecorp.linecast.apiclient.p7model.OnAirResultView
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PKPointView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.ServerTime
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.UserRankingView
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.apiservice.RelayPoller
import com.linecorp.linecast.apiservice.VipService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.ActiveViewerManager
import com.linecorp.linecast.p7chat.LiveChatFragment
import com.linecorp.linecast.p7chat.VipActiveUserManager
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.util.scheduler.ScheduledTask
import com.linecorp.linecast.p7chat.util.scheduler.TaskScheduler
import com.linecorp.linecast.p7creator.LiveModeTransferManager
import com.linecorp.linecast.p7creator.pk.PkDialogs
import com.linecorp.linecast.p7creator.pk.PkInvitationManager
import com.linecorp.linecast.p7creator.pk.TimeUpdater
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView
import com.linecorp.linecast.p7creator2.multiguest.BroadCastingMultiGuestInviteFragment
import com.linecorp.linecast.p7creator2.multiguest.BroadCastingMultiGuestSelectSlotFragment
import com.linecorp.linecast.p7creator2.multiguest.BroadCastingMultiGuestSelectTypeFragment
import com.linecorp.linecast.p7creator2.multiguest.debate.MultiGuestDebateInputFragment
import com.linecorp.linecast.ui.p7player.CommentInputView
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotView
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.player.CommonPlayerFragment
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItem2
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.bottommenu.BottomMenuManager
import com.linecorp.linecast.ui.common.component.CatchLineToast
import com.linecorp.linecast.ui.p7player.StreamStatusManager
import com.linecorp.linecast.ui.placard.PlacardManager
import com.linecorp.linecast.ui.poll.windows.PollHostType
import com.linecorp.linecast.ui.poll.windows.PollWindowManager
import com.linecorp.linecast.filedownloader.DecorationFileManager
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestFragment
import com.linecorp.linecast.ui.player.pk.PkGameManager
import com.linecorp.linecast.ui.player.pk.PkItem
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.live.R
import com.linecorp.yuki.live.android.YukiLiveCore
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.SingleSubscriber
import kotlin.jvm.internal.Ref

/**
 * Broadcasting screen of the second recorder flow: camera preview with title and category, the
 * NG-word check, registration of the stream, the RTMP broadcast through RecorderManager, the
 * on-air overlays (chat, status, menu, multi guest, PK) and the end of the broadcast with its
 * result.
 *
 * RecorderNavigationActivity starts it with the verified on-air info under
 * EXTRA_ONAIR_VERIFY_INFO and request code 1; it answers with RESULT_OK and a "request" extra:
 * "finished" when the broadcast is over, "again" for a new broadcast.
 */
class BroadCastingMainActivity2 : AppCompatActivity(), MarkerInterface, ViewerProfileOnRecordingDialogFragment.Listener,
    CommentInputView.CommentInputListener {

    /**
     * Broadcast life cycle: Preview until the stream is registered, RTMPConnecting while the
     * recorder connects, RTMPConnected once the RTMP session is up, Streaming while on air, Stopped
     * after the broadcast was stopped and Finished once the result is shown.
     */
    enum class StreamState {
        Preview,
        RTMPConnecting,
        RTMPConnected,
        Streaming,
        Stopped,
        Finished
    }

    /**
     * Pinch gestures on the overlay. The camera of the recorder has no zoom, so each pinch tells the
     * user so, once per gesture.
     */
    inner class PinchZoomListener(context: Context) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private val detector = ScaleGestureDetector(context, this)

        val touchListener = View.OnTouchListener { _, event -> detector.onTouchEvent(event) }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            showToast(getString(R.string.recording_error_incamera_pinchin))
            return true
        }
    }

    /**
     * PK state read by the PK callbacks: the match currently held by the game manager.
     */
    inner class PkState {
        val currentPkInfo: PKInfoView?
            get() = pkGameManager.pkInfoView
    }

    lateinit var viewModel: BroadcastingMainViewModel
        private set

    internal val recorderManager = RecorderManager()
    internal val broadcastListener: RecorderManager.RecorderListener = StreamEventListener(this)

    var broadcastState: StreamState = StreamState.Preview
        private set

    lateinit var chatFragment: LiveChatFragment
        private set
    lateinit var menuFragment: BroadCastingMenuFragment
        private set
    lateinit var filterStickerFragment: BroadCastingFilterStickerFragment
        private set
    lateinit var multiGuestFragment: MultiGuestFragment
        private set
    var statusFragment: BroadCastingStatusFragment2? = null
        private set
    var previewFragment: BroadCastingPreviewFragment? = null
        private set
    var commonPlayerFragment: CommonPlayerFragment? = null
        private set
    private var endViewFragment: BroadCastingEndViewFragment? = null
    /** A private stream's invitation window, hidden until the streamer opens it. */
    private var invitationFragment: BroadCastingInvitationFragment? = null
    /** The streamer's chat input, shown by the menu's comment button. */
    private lateinit var commentInput: CommentInputView
    /** The viewer the streamer replies to; sent with the next message. */
    private var mentionUser: MentionUser? = null
    /** The seat whose guest's profile is open, for the profile's seat actions. */
    private var profileSlot: SlotInfoView? = null
    private var statusNotificationFragment: BroadCastingStatusNotificationFragment? = null

    /** Bottom sheets of the screen (PK invite and accept pages). */
    val bottomMenu by lazy { BottomMenuManager(supportFragmentManager) }

    internal lateinit var collaboViewControllerPool: CollaboViewController.ControllerPool
    var commonComponentB: CatchLineToast? = null

    /** VIP viewers seen in chat, for the VIP list. */
    val chatManager = VipActiveUserManager(false)

    /** Active viewers of this stream, keyed by the stream id. */
    private val activeViewerManager = ActiveViewerManager(EventBus.getDefault())

    /** Guide messages put into chat while on air; made when the broadcast starts. */
    var chatSettings: TaskScheduler? = null
        private set

    val pkGameManager = PkGameManager(PkEventListener(this))
    val pkInvitationManager = PkInvitationManager(PkInvitationCallback(this))
    val pkState = PkState()
    /** Whether the PK ready request was already sent for the current match. */
    val pkReadyRef = Ref.BooleanRef()
    val streamStatusManager = StreamStatusManager(StreamStatusListener(this))

    lateinit var liveModeTransferManager: LiveModeTransferManager
        private set

    private val handler = Handler(Looper.getMainLooper())
    /** The on-air clock: ticks the status bar's time each second over the play info's time window. */
    private val timeUpdater = TimeUpdater().apply {
        listener = TimeUpdater.TimeUpdateListener { _, duration, remain -> statusFragment?.updateTime(duration, remain) }
    }
    /** The placards on the stream, over the broadcast in the placard containers. */
    private val placardManager by lazy {
        PlacardManager(streamIdString).apply {
            attach(findViewById<ViewStub>(R.id.placard_containers).inflate(), this@BroadCastingMainActivity2, true)
            select()
        }
    }
    /** A download finished: a stamp whose image was missing is drawn now (the legacy recorder's observer). */
    private val fileDownloadObserver = java.util.Observer { o, arg -> placardManager.update(o, arg) }
    /** The streamer's polls (made on first use, as the legacy recorder makes them); see getPollWindow. */
    private var pollManager: PollWindowManager? = null
    private var onAirInfoPoller: RelayPoller<OnAirInfoView>? = null
    private var menuDialog: Dialog? = null
    private var refreshing = false
    private var radioBitmap: Bitmap? = null
    private var onAirStartTime = 0L

    var lastEventTime = 0L
        private set
    var isGuestFlag = false
        private set
    var isPollOpen = false
        private set
    private var multiGuestActiveFlag = false

    /** The registered stream id, or the one the verify step handed over, or "" before either. */
    @get:JvmName("currentStreamIdString")
    val streamIdString: String
        get() = viewModel.streamingUrlInfo?.streamId
            ?: viewModel.onAirVerifyInfo?.urlInfo?.streamId
            ?: ""

    fun getStreamIdString(): String = streamIdString

    /**
     * The poll windows, over the menu, with the stream id of the moment; popups wait while the screen is paused.
     */
    fun getPollWindow(): PollWindowManager {
        val manager = pollManager ?: PollWindowManager(menuFragment, PollHostType.RECORDER, streamIdString, EventBus.getDefault())
            .apply { setPopupBlocker { !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) } }
            .also { pollManager = it }
        return manager.updateStreamId(streamIdString)
    }

    /** The competitor's stream id during a PK match. */
    val streamId4: String?
        get() = pkGameManager.pkInfoView?.pkStream?.streamId

    val isBroadcastingNow: Boolean
        get() = broadcastState == StreamState.RTMPConnected || broadcastState == StreamState.Streaming

    val isPkActive: Boolean
        get() = pkGameManager.pkInfoView != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broad_casting_main2)
        viewModel = ViewModelProviders.of(this).get(BroadcastingMainViewModel::class.java)
        val verifyInfo = intent.getSerializableExtra(EXTRA_ONAIR_VERIFY_INFO) as OnAirVerifyInfo?
        viewModel.onAirVerifyInfo = verifyInfo
        verifyInfo?.lastCoverImageInfo?.let { viewModel.obsInfo = it }
        Logger.info(TAG, "onCreate verifyInfo:${null != verifyInfo}")

        initFragments(savedInstanceState)
        initViews()
        initObservers()
        EventBus.getDefault().register(this)

        if (!recorderManager.initLive(this, broadcastListener, findViewById(R.id.camera_view))) {
            showErrorDialog(R.string.common_error_unknown)
            return
        }
        filterStickerFragment.setYukiLiveService(recorderManager.service)
        broadcastState = StreamState.Preview
        // The sticker, filter and mode kept from the last broadcast come back once the recorder
        // is up.
        viewModel.viewModelScope.launch(block = RestoreResumeSettingCoroutine(this))
    }

    private fun initFragments(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager
        if (savedInstanceState == null) {
            fm.beginTransaction()
                .replace(R.id.container_overlay_view, BroadCastingPreviewFragment(), TAG_PREVIEW)
                .replace(R.id.container_menu_area, BroadCastingMenuFragment(), TAG_MENU)
                .replace(R.id.fragment_status, BroadCastingStatusFragment2(), TAG_STATUS)
                .replace(R.id.container_center_chat_area, LiveChatFragment(), TAG_CHAT)
                .replace(R.id.container_overlay_view2, BroadCastingFilterStickerFragment(), TAG_FILTER_STICKER)
                .replace(R.id.multi_guest_fragment_container, MultiGuestFragment(), TAG_MULTI_GUEST)
                .replace(R.id.container_competitor, CommonPlayerFragment(), TAG_PLAYER)
                .replace(R.id.status_notification_container, BroadCastingStatusNotificationFragment(), TAG_STATUS_NOTIFICATION)
                .replace(R.id.fragment_invitation, BroadCastingInvitationFragment(), TAG_INVITATION)
                .commitNow()
            fm.beginTransaction().hide(fm.findFragmentByTag(TAG_INVITATION)!!).commitNow()
        }
        previewFragment = fm.findFragmentByTag(TAG_PREVIEW) as BroadCastingPreviewFragment?
        menuFragment = fm.findFragmentByTag(TAG_MENU) as BroadCastingMenuFragment
        statusFragment = fm.findFragmentByTag(TAG_STATUS) as BroadCastingStatusFragment2?
        chatFragment = fm.findFragmentByTag(TAG_CHAT) as LiveChatFragment
        filterStickerFragment = fm.findFragmentByTag(TAG_FILTER_STICKER) as BroadCastingFilterStickerFragment
        multiGuestFragment = fm.findFragmentByTag(TAG_MULTI_GUEST) as MultiGuestFragment
        commonPlayerFragment = fm.findFragmentByTag(TAG_PLAYER) as CommonPlayerFragment?
        statusNotificationFragment = fm.findFragmentByTag(TAG_STATUS_NOTIFICATION) as BroadCastingStatusNotificationFragment?
        endViewFragment = fm.findFragmentByTag(TAG_END_VIEW) as BroadCastingEndViewFragment?
        invitationFragment = fm.findFragmentByTag(TAG_INVITATION) as BroadCastingInvitationFragment?

        chatFragment.setAsStreamer(true)
        multiGuestFragment.setAsStreamer(true)
        chatFragment.setChatEventManager(RecorderChatEventHandler(this))
        chatFragment.setActiveUserListManager(activeViewerManager)
        commonPlayerFragment?.setPlayerControllerEventListener(PlayerEventListener(this))
    }

    private fun initViews() {
        findViewById<View>(android.R.id.content).addOnLayoutChangeListener(CameraLayoutListener(this))

        collaboViewControllerPool = CollaboViewController.ControllerPool(
            findViewById(R.id.guestCall_layer_top),
            arrayOf<ViewGroup>(
                findViewById(R.id.guestcall_slot_1),
                findViewById(R.id.guestcall_slot_2),
                findViewById(R.id.guestcall_slot_3),
                findViewById(R.id.guestcall_slot_4)
            )
        )
        findViewById<View>(R.id.guestcall_slot_1).setOnClickListener(FirstTabClickListener(this))
        findViewById<View>(R.id.guestcall_slot_2).setOnClickListener(SecondTabClickListener(this))
        findViewById<View>(R.id.record_countdown_cancel).setOnClickListener(CancelLiveClickListener(this))

        commentInput = findViewById(R.id.comment_input_view)
        commentInput.setEditTextHint(R.string.recording_castercomment_placeholder)
        // Streamer comments are capped at 140 characters.
        commentInput.setCommonCommentMaxLength(140)
        commentInput.setListener(this)
        findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).setViewOfStreamer(true)

        val pinchZoomListener = PinchZoomListener(applicationContext)
        findViewById<TouchableWrapperView>(R.id.container_overlay).setDispatchTouchListener(TouchForwarder(this, pinchZoomListener))

        liveModeTransferManager = LiveModeTransferManager(this, findViewById<FrameLayout>(R.id.audio_bg_container),
            viewModel.userInfo.profileImageUrl)
    }

    private fun initObservers() {
        viewModel.onAirInfo.observe(this, OnAirInfoObserver(this))
        // Each on-air info update also lets the due chat guides run.
        viewModel.onAirInfo.observe(this, { chatSettings?.runExpired() })
        viewModel.onAirEndedInfo.observe(this, OnAirEndedObserver(this))
        viewModel.multiAudioBackgroundType.observe(this, BackgroundTypeObserver(this))
        viewModel.multiAudioSeatType.observe(this, SeatTypeObserver(this))
        viewModel.isRecordingOn.observe(this, ShowFlagObserver(this))
        viewModel.isProcessing.observe(this, HideFlagObserver(this))
        viewModel.liveMode.observe(this, { applyLiveMode(it) })
    }

    override fun onResume() {
        super.onResume()
        recorderManager.resume()
        DecorationFileManager.getInstance().addObserver(fileDownloadObserver)
        if (broadcastState == StreamState.Streaming || broadcastState == StreamState.RTMPConnected) {
            viewModel.viewModelScope.launch(block = DelayedRefreshCoroutine(this))
        }
    }

    override fun onPause() {
        recorderManager.pause()
        DecorationFileManager.getInstance().deleteObserver(fileDownloadObserver)
        super.onPause()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        timeUpdater.stop()
        onAirInfoPoller?.stop()
        streamStatusManager.release()
        recorderManager.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (bottomMenu.handleBack() || filterStickerFragment.processOnBack() || invitationFragment?.processOnBack() == true) {
            return
        }
        when (broadcastState) {
            StreamState.Preview -> finishWithRequest(REQUEST_FINISHED)
            StreamState.Finished -> finishWithRequest(REQUEST_FINISHED)
            else -> stopBroadcast()
        }
    }

    /**
     * Returns the activity's own intent as the result, with "request" telling the caller how the
     * broadcast ended.
     */
    fun finishWithRequest(request: String) {
        intent.putExtra("request", request)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // ---- fragment actions

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreviewAction(action: BroadCastingPreviewFragment.PreviewAction) {
        when (action) {
            BroadCastingPreviewFragment.PreviewAction.GoBack -> finishWithRequest(REQUEST_FINISHED)
            BroadCastingPreviewFragment.PreviewAction.Start -> startBroadcast()
            BroadCastingPreviewFragment.PreviewAction.Sticker ->
                filterStickerFragment.showFilterStickerLayout(null, false)
            BroadCastingPreviewFragment.PreviewAction.Filter ->
                filterStickerFragment.showFilterStickerLayout(null, true)
            BroadCastingPreviewFragment.PreviewAction.AudioMode -> viewModel.setLiveMode(LiveMode.AUDIO)
            BroadCastingPreviewFragment.PreviewAction.VideoMode -> viewModel.setLiveMode(LiveMode.VIDEO)
            BroadCastingPreviewFragment.PreviewAction.MultiGuestMode -> viewModel.setLiveMode(LiveMode.MULTI_AUDIO)
            else -> Logger.log(TAG, "onPreviewAction $action")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onControlAction(action: BroadCastingStatusFragment2.ControlAction) {
        when (action) {
            BroadCastingStatusFragment2.ControlAction.Stop -> stopBroadcast()
            BroadCastingStatusFragment2.ControlAction.Mute -> recorderManager.setMute(true)
            BroadCastingStatusFragment2.ControlAction.UnMute -> recorderManager.setMute(false)
            BroadCastingStatusFragment2.ControlAction.Vip -> {
                refreshing = true
                VipService.fetchUserInfo(subscriber<ResultContainer<VIPUserInfoView>>(VipUserListCallback(this)))
            }
            BroadCastingStatusFragment2.ControlAction.PrivateInvitationList -> {
                commentInput.hideKeyboard()
                invitationFragment?.showWindow()
            }
            else -> Logger.log(TAG, "onControlAction $action")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuAction(action: BroadCastingMenuFragment.MenuAction) {
        when (action) {
            BroadCastingMenuFragment.MenuAction.Stop -> stopBroadcast()
            BroadCastingMenuFragment.MenuAction.PK -> runRefreshState()
            BroadCastingMenuFragment.MenuAction.GuestCall -> runShowStatus()
            BroadCastingMenuFragment.MenuAction.Decorate ->
                BroadCastingDecorateMenuFragment.show(supportFragmentManager, viewModel.liveModeController)
            BroadCastingMenuFragment.MenuAction.Comment -> {
                showCommentInput()
                showMessage("chat", null, null)
            }
            BroadCastingMenuFragment.MenuAction.MultiGuest -> BroadCastingMultiGuestSelectTypeFragment.show(
                supportFragmentManager, streamIdString, multiGuestFragment.getJoinType(),
                multiGuestFragment.getSlotInfos(), multiGuestFragment.getTalkInfoView())
            else -> Logger.log(TAG, "onMenuAction $action")
        }
    }

    /** The decorate menu's items: stamps open the stamp menu, stickers, filters and voice their panel. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDecorateMenuEvent(event: BroadCastingDecorateMenuFragment.DecorateMenuEvent) {
        when (event) {
            BroadCastingDecorateMenuFragment.DecorateMenuEvent.ShowStamp -> BroadCastingStampMenuFragment()
                .apply { pollWindowManager = getPollWindow() }
                .show(supportFragmentManager, BroadCastingStampMenuFragment.DIALOG_STAMP_MENU)
            BroadCastingDecorateMenuFragment.DecorateMenuEvent.ShowSticker ->
                filterStickerFragment.showFilterStickerLayout(BroadCastingFilterStickerFragment.FilterSection.STICKER, true)
            BroadCastingDecorateMenuFragment.DecorateMenuEvent.ShowFilter ->
                filterStickerFragment.showFilterStickerLayout(BroadCastingFilterStickerFragment.FilterSection.FILTER, true)
            BroadCastingDecorateMenuFragment.DecorateMenuEvent.ShowVoice ->
                filterStickerFragment.showFilterStickerLayout(BroadCastingFilterStickerFragment.FilterSection.VOICE, false)
            else -> Logger.log(TAG, "onDecorateMenuEvent $event")
        }
    }

    /** The PK page's invitation: a sent one is the current invitation until cancelled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkInviteEvent(event: BroadCastingPKInviteFragment.PKInviteEvent) {
        when (event.type) {
            BroadCastingPKInviteFragment.PKInviteEvent.EventType.SENT -> {
                pkInvitationManager.setCurrentInvitation(Pair(event.streamer!!, event.invitation!!))
                showToast(getString(R.string.liveglobal_yourbattles_toast_battlerequestsent))
            }
            BroadCastingPKInviteFragment.PKInviteEvent.EventType.CANCELLED -> pkInvitationManager.clearGameInvitation()
            BroadCastingPKInviteFragment.PKInviteEvent.EventType.NO_STREAMER ->
                showToast(getString(R.string.liveglobal_chat_toast_unabletofindopponent))
        }
    }

    /**
     * The PK page's received request, taken as the legacy recorder takes it: switching receiving off clears the
     * requests; a request still open opens the accept page (after leaving a running battle).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedPkEvent(event: BroadCastingPKInviteFragment.ReceivedPKEvent) {
        val invitations = pkInvitationManager.getInvitations()
        if (event.ignoreReceivedPK) {
            invitations.clear()
            return
        }
        val user = event.user ?: return
        val info = event.invitationInfo ?: return
        val playInfo = viewModel.streamerPlayInfo ?: return
        if (!invitations.containsKey(info.id)) {
            showToast(getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled))
            return
        }
        val open = Runnable {
            BroadCastingPKAcceptFragment.showNewMatch(user, playInfo.downloadBasePath, info, playInfo.timeInfo.endTime,
                supportFragmentManager)
        }
        val running = pkGameManager.pkInfoView
        if (running == null) open.run() else PkDialogs.showDisconnectDialog(this, running.pkMatchId!!, open)
    }

    /**
     * The answer the PK accept page posts, taken as the legacy recorder takes it: an accepted invitation's match waits,
     * until its ready time, for both players to play the other side before the game starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAcceptPk(event: BroadCastingPKAcceptFragment.PKInvitationEvent) {
        pkInvitationManager.removeInvitation(event.invitationId)
        if (event.type == BroadCastingPKAcceptFragment.PKInvitationEvent.EventType.ACCEPT) {
            pkInvitationManager.startRequestTimer(event.result?.readyExpiresTime)
            pkInvitationManager.clearGameInvitation()
            pkGameManager.setAcceptedPkInfo(event.result)
        }
    }

    /**
     * A tap on a streamer's row of the PK pick list (posted sticky on the default bus) picks that streamer, as the
     * row's request button does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPkStreamerRowClick(event: StreamerItem2.StreamerClickEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        EventBus.getDefault().post(BroadCastingPKPickFragment.PickEvent(event.streamer,
            BroadCastingPKPickFragment.rewardType, BroadCastingPKPickFragment.matchingDuration))
    }

    /** The guest call page's invite: the viewer is invited into the broadcast as a guest. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollaboEvent(event: BroadCastingCollaboFragment2.FragmentEvent) {
        when (event.type) {
            BroadCastingCollaboFragment2.FragmentEvent.FragmentEventType.Invite -> viewModel.sendGuestCallInvitation(
                streamIdString, event.viewerId, YukiLiveCore.getVersion(), GuestStreamPlayInfoCallback(this))
            else -> Logger.log(TAG, "onCollaboEvent $event")
        }
    }

    /** A stamp chosen in the stamp menu is put on the stream as a placard. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStampSelected(event: BroadCastingStampMenuFragment.StampSelectedEvent) {
        placardManager.setStreamId(streamIdString).requestRegisterPlacardItem(event.decoration)
    }

    /** While a poll window is open the header's End is hidden, as on the legacy recorder. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPollEvent(event: PollWindowManager.PollMessage) {
        when (event.type) {
            PollWindowManager.PollMessage.MessageType.POLL_DIALOG_CREATED -> statusFragment?.setCloseButtonVisible(false)
            PollWindowManager.PollMessage.MessageType.POLL_DIALOG_DESTROYED -> statusFragment?.setCloseButtonVisible(true)
        }
    }

    /** An invited viewer's remove button in the invitation window asks to cancel that viewer's invitation. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickOutEvent(event: BroadCastingInvitationFragment.KickOutEvent) {
        invitationFragment?.showCancelInviteConfirmDialog(event.viewer)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEndViewAction(action: BroadCastingEndViewFragment.ViewAction) {
        when (action) {
            BroadCastingEndViewFragment.ViewAction.End -> finishWithRequest(REQUEST_FINISHED)
            BroadCastingEndViewFragment.ViewAction.Again -> finishWithRequest(REQUEST_AGAIN)
            else -> Logger.log(TAG, "onEndViewAction $action")
        }
    }

    /**
     * The PK page: the sent request and the received ones, for this broadcast's time; while a match runs, the match
     * with its Disconnect instead of the sent request, as the legacy recorder shows it.
     */
    private fun showPkInvite() {
        val playInfo = viewModel.streamerPlayInfo ?: return
        val match = pkGameManager.pkInfoView
        if (match != null) {
            BroadCastingPKInviteFragment.showWithMatch(Pair(match.pkStream!!.streamer!!, match.pkMatchId!!),
                ArrayList(pkInvitationManager.getInvitations().values), playInfo.downloadBasePath, playInfo.timeInfo.endTime,
                bottomMenu)
            return
        }
        BroadCastingPKInviteFragment.showNoMatch(
            pkInvitationManager.getCurrentInvitation(),
            ArrayList(pkInvitationManager.getInvitations().values),
            playInfo.downloadBasePath,
            playInfo.timeInfo.endTime,
            bottomMenu
        )
    }

    // ---- start of the broadcast: NG-word check, cover image, registration, recording

    /**
     * The preview's start button: the title goes through the NG-word check first; a passed check
     * registers the stream (NgWordCheckHandler calls registerStream).
     */
    private fun startBroadcast() {
        val typed = previewFragment?.syncAndGetTitle() ?: ""
        // With no title the stream is named after the streamer, and the check is then one of the name.
        val title = if (typed.isEmpty()) getString(R.string.info_title_default_text, viewModel.userInfo.name) else typed
        showMessage("Start_Click", viewModel.liveMode.value?.name, null)
        OnAirService.checkNgWords(title, subscriber(NgWordCheckHandler(this, title, typed.isEmpty())))
    }

    /**
     * Uploads the chosen cover image (or copies the last one) and then registers the stream
     * through StartBroadcastAction.
     */
    private fun registerStream(title: String) {
        showRecordLoading()
        broadcastState = StreamState.RTMPConnecting
        val onUploaded = StartBroadcastAction(this, title)
        val obsInfo = viewModel.obsInfo
        val pendingImage = viewModel.pendingStreamId
        when {
            obsInfo != null -> viewModel.copyCoverImageFromObs(obsInfo.svc, obsInfo.sid, obsInfo.oid, onUploaded)
            !pendingImage.isNullOrEmpty() -> viewModel.uploadCoverImage(pendingImage, onUploaded)
            else -> onUploaded(Result.success(null))
        }
    }

    /**
     * Checks the stream status first; a stream the server already finished is not started again
     * (StreamStatusCallback).
     */
    private fun checkStatusAndStart(info: StreamingUrlInfo) {
        OnAirService.loadStatus(info.streamId, subscriber(StreamStatusCallback(this, info)))
    }

    /**
     * Starts the RTMP broadcast with the registered URL info.
     */
    fun startRecording(info: StreamingUrlInfo) {
        Logger.log(TAG, "startRecording streamId:${info.streamId}")
        viewModel.streamingUrlInfo = info
        viewModel.setRecordingIfChanged(true)
        activeViewerManager.setStreamId(info.streamId)
        filterStickerFragment.streamId = info.streamId
        // The placard containers come in on air, so that they are laid out before a first placard is placed.
        placardManager.setStreamId(info.streamId)
        // The recorder reports the started session (onBroadcastStarted), which is only accepted in
        // this state.
        broadcastState = StreamState.RTMPConnected
        recorderManager.startBroadcasting(info, viewModel.liveMode.value != LiveMode.VIDEO)
        onAirStartTime = System.currentTimeMillis()
        hideRecordLoading()
        removePreview()
        startOnAirInfoPolling(streamIdString)
        scheduleGuideMessages()
        // On air (INSIDE_LIVE | VIEW_AUTHORIZED, as the legacy recorder's start sets them): a running poll's icon shows.
        getPollWindow().showPollIcon(6)
    }

    private fun removePreview() {
        val fragment = previewFragment ?: return
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        previewFragment = null
    }

    private fun startOnAirInfoPolling(streamId: String) {
        onAirInfoPoller?.stop()
        onAirInfoPoller = RelayPoller<OnAirInfoView>(
            { id, cb -> OnAirService.loadCurrentInfo(id, cb) },
            { info -> info.retryPeriodSec * 1000L },
            streamId
        ).also {
            it.setListener(OnAirInfoCallback(this))
            it.start()
        }
    }

    private fun scheduleGuideMessages() {
        if (chatSettings != null) return
        val scheduler = TaskScheduler()
        val now = System.currentTimeMillis()
        // The PK guide comes after two minutes and the guest call guide after one, both counted
        // from the start of the broadcast.
        scheduler.enqueue(ScheduledTask("pk", now, 1000L * 60 * 2, PkInvitationGuideAction(this)))
        scheduler.enqueue(ScheduledTask("guest call", now, 1000L * 60, GuestInviteGuideAction(this)))
        chatSettings = scheduler
    }

    /**
     * Applies the registered URL again, e.g. after the play info could not be loaded: the status is
     * checked and the recording restarted.
     */
    fun applyStreamingUrlInfo(info: StreamingUrlInfo) {
        checkStatusAndStart(info)
    }

    /** Request flow after a failed stream request: the stream request starts over. */
    fun retryStreamRequest(s: String) {
        Logger.log(TAG, "retryStreamRequest $s")
        registerStream(s)
    }

    /** Request flow after a successful stream request: the recording goes on. */
    fun proceedStreamRequest(s: String) {
        Logger.log(TAG, "proceedStreamRequest $s")
        viewModel.streamingUrlInfo?.let { checkStatusAndStart(it) }
    }

    // ---- on-air

    fun isStreamState(state: StreamState): Boolean = broadcastState == state

    /** The RTMP session is up: the play info is loaded and applied. */
    fun updatePlayInfo() {
        val streamId = streamIdString
        viewModel.guestJob?.cancel()
        viewModel.guestJob = viewModel.viewModelScope.launch(
            block = PlayInfoPoller(viewModel, java.util.concurrent.atomic.AtomicReference<Long?>(0L), streamId,
                PlayInfoResultHandler(this, streamId))
        )
    }

    fun initChatSession() {
        val playInfo = viewModel.streamerPlayInfo ?: return
        broadcastState = StreamState.Streaming
        chatFragment.setPlayInfoView(playInfo)
        chatFragment.addStreamerGuideMessagesIfNecessary(viewModel.effectiveAccessPolicy.value)
        // The play info names the chat room; the chat connects once it is set.
        if (!chatFragment.isChatConnected) {
            chatFragment.reload(false)
        }
        activeViewerManager.startUpdater()
        // The room's seats, join type and talk come from the server once the stream is on air.
        if (viewModel.liveMode.value == LiveMode.MULTI_AUDIO) {
            multiGuestFragment.updateInfo(streamIdString)
        }
    }

    fun runResetChat() {
        chatFragment.resetGuideMessage()
    }

    fun addPayloadToChat(payload: Payload<*>) {
        chatFragment.addLogs(chatFragment.chatConnectionManager, arrayListOf<Payload<*>>(payload))
    }

    /**
     * The recorder stopped on its own (closed or encoder error): the server status tells whether the
     * stream was ended there (banned or finished) or the connection is to be applied again.
     */
    fun checkStreamFinishReason() {
        val info = viewModel.streamingUrlInfo ?: return
        OnAirService.loadStatus(info.streamId, subscriber(OnAirStatusHandler(this, info)))
    }

    fun showStatusNotificationIfNeeded() {
        if (isBroadcastingNow) {
            statusNotificationFragment?.showMessage()
        }
    }

    fun runStopTimer() {
        statusNotificationFragment?.hideMessage()
    }

    fun runRefreshTimer() {
        val playInfo = viewModel.streamerPlayInfo ?: return
        applyServerTime(playInfo.timeInfo, viewModel.serverTimeOffset)
    }

    fun resumeStreaming() {
        if (!FragmentUtils.isActivityAlive(this)) return
        val info = viewModel.streamingUrlInfo ?: return
        if (!recorderManager.isBroadcastingOnAir()) {
            checkStatusAndStart(info)
        }
    }

    /**
     * Closes what lies over the broadcast (menus, bottom sheets, the keyboard) before another page
     * opens.
     */
    fun runStopStreaming() {
        runHideDialogs()
        bottomMenu.clearBackStack()
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Stop button: a running broadcast is ended on the server and the result is shown; in the
     * preview the screen closes.
     */
    private fun stopBroadcast() {
        when (broadcastState) {
            StreamState.Preview -> finishWithRequest(REQUEST_FINISHED)
            StreamState.Stopped, StreamState.Finished -> return
            else -> stopStream(true)
        }
    }

    /**
     * Stops the recorder; with endOnAir the stream is also ended on the server, whose answer
     * (OnAirEndedInfo) shows the end view.
     */
    fun stopStream(endOnAir: Boolean) {
        Logger.log(TAG, "stopStream endOnAir:$endOnAir state:$broadcastState")
        recorderManager.stopBroadcasting()
        onAirInfoPoller?.stop()
        activeViewerManager.stopUpdater()
        viewModel.setRecordingIfChanged(false)
        broadcastState = StreamState.Stopped
        val streamId = streamIdString
        if (streamId.isEmpty()) {
            finishWithRequest(REQUEST_FINISHED)
            return
        }
        if (endOnAir) {
            OnAirService.endOnAir(StreamIdRequest(streamId), subscriber { result: Result<ResultContainer<OnAirEndedInfo>> ->
                if (FragmentUtils.isActivityAlive(this)) {
                    val info = result.getOrNull()?.result
                    if (info != null) {
                        viewModel.onAirEndedInfo.value = info
                    } else {
                        loadResult(streamId)
                    }
                }
            })
        } else {
            loadResult(streamId)
        }
    }

    /** The result of a stream that ended without an end call of ours. */
    private fun loadResult(streamId: String) {
        OnAirService.loadResult(streamId, subscriber { result: Result<ResultContainer<OnAirResultView>> ->
            if (FragmentUtils.isActivityAlive(this)) {
                val view = result.getOrNull()?.result
                if (view != null) {
                    // The result holds no heart, ruby or share counts; they show as 0.
                    viewModel.onAirEndedInfo.value = OnAirEndedInfo(0L, view.newFanCount, 0L,
                        0L, view.totalFanCount, view.viewerCount, 0L, view.timeInfo)
                } else {
                    finishWithRequest(REQUEST_FINISHED)
                }
            }
        })
    }

    /**
     * The end view goes over the last picture of the broadcast: the radio picture in audio mode;
     * the camera gives no still frame here, so a video broadcast keeps its background.
     */
    fun showEndStreamView(info: OnAirEndedInfo) {
        EndStreamCaptureCallback(this, info).invoke(radioBitmap)
    }

    fun setBroadcastingBackground(bitmap: Bitmap?) {
        val view = findViewById<ImageView>(R.id.img_background)
        if (bitmap != null) {
            view.setImageBitmap(bitmap)
        }
        view.visibility = View.VISIBLE
    }

    fun showBroadcastResult(info: OnAirEndedInfo) {
        broadcastState = StreamState.Finished
        hideRecordLoading()
        findViewById<View>(R.id.container_overlay).visibility = View.GONE
        val fragment = BroadCastingEndViewFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_main, fragment, TAG_END_VIEW)
            .commitAllowingStateLoss()
        endViewFragment = fragment
        Logger.log(TAG, "showBroadcastResult viewers:${info.viewerCount} hearts:${info.heartCount}")
    }

    fun runShowDialogEnd() {
        findViewById<View>(R.id.dim_background).visibility = View.VISIBLE
    }

    fun setBannedView(bannedInfo: StreamerBannedView?) {
        if (bannedInfo != null) {
            UiUtil.showInform(this, bannedInfo.reason)
        }
    }

    // ---- loading, dialogs, messages

    fun showRecordLoading() {
        findViewById<View>(R.id.record_loading_view).visibility = View.VISIBLE
    }

    private fun hideRecordLoading() {
        findViewById<View>(R.id.record_loading_view).visibility = View.GONE
    }

    fun hideCompetitorLoading() {
        findViewById<View>(R.id.loading_competitor).visibility = View.GONE
    }

    fun runStopPreview() {
        hideRecordLoading()
        broadcastState = StreamState.Preview
    }

    fun runHideDialogs() {
        menuDialog?.dismiss()
        menuDialog = null
    }

    fun clearMenuDialog() {
        menuDialog = null
    }

    fun clearRefreshing() {
        refreshing = false
    }

    fun runCloseStatus() {
        statusFragment?.setCloseButtonVisible(false)
    }

    fun showErrorDialog(@StringRes resId: Int) {
        if (!FragmentUtils.isActivityAlive(this)) return
        UiUtil.showInform(this, getString(resId))
    }

    fun showErrorMessage(message: String) {
        UiUtil.showToast(message)
    }

    fun showToast(message: String) {
        UiUtil.showToast(message)
    }

    /**
     * Sends a recorder event: the action with an optional label and value.
     */
    fun showMessage(action: String, label: String?, value: Int?) {
        val tracker = LineCastApp.getEventTracker()
        if (value != null) {
            tracker.logActionWithValue(TRACK_CATEGORY, action, label, value.toLong())
        } else {
            tracker.logActionWithTarget(TRACK_CATEGORY, action, label)
        }
    }

    fun logRecorderEvent(prefix: String, label: String) {
        trackEvent(prefix, label)
    }

    /** A viewer's profile over the broadcast, with what the streamer may do to the viewer (block, admin, guest). */
    @JvmOverloads
    fun showViewerProfile(user: User, request: BlockRequest?, slotInfo: SlotInfoView? = null) {
        val playInfo = viewModel.streamerPlayInfo ?: return
        if (supportFragmentManager.findFragmentByTag(TAG_USER_PROFILE) != null) return
        profileSlot = slotInfo
        supportFragmentManager.beginTransaction()
            .add(ViewerProfileOnRecordingDialogFragment.newInstance(user, playInfo.downloadBasePath, streamIdString,
                // In the multi-guest room the profile invites to a seat, not to a guest call.
                request, isPkActive, viewModel.liveMode.value != LiveMode.MULTI_AUDIO
                    && collaboViewControllerPool.findByUserId(user.hashedId) == null,
                viewModel.liveMode.value, slotInfo, false, multiGuestFragment.getTalkInfoView()?.debatePollInfo), TAG_USER_PROFILE)
            .commitAllowingStateLoss()
    }

    // ---- the viewer profile's actions

    override fun setAdmin(user: User, isAdmin: Boolean) {
        val request = StreamAdminRequest(streamIdString, user.hashedId)
        val callback = subscriber<ResultContainer<*>> { result ->
            result.exceptionOrNull()?.let { UiUtil.showToastResource(ErrorMapper.messageForError(it)) }
        }
        if (isAdmin) StreamAdminService.register(request, callback) else StreamAdminService.remove(request, callback)
    }

    override fun applyBlock(request: BlockRequest, block: Boolean) {
        if (block) {
            ViewerBlockListManager.getInstance().blockUser(this, request)
        } else {
            ViewerBlockListManager.getInstance().unblockUser(request)
        }
    }

    override fun inviteGuest(user: User) {
        onCollaboEvent(BroadCastingCollaboFragment2.FragmentEvent(
            BroadCastingCollaboFragment2.FragmentEvent.FragmentEventType.Invite, user.hashedId))
    }

    override fun disconnectGuest(user: User) {
        collaboViewControllerPool.findByUserId(user.hashedId)?.let { handleGuestCallToggle(it) }
    }

    override fun canBlock(user: User): Boolean = collaboViewControllerPool.findByUserId(user.hashedId) == null

    override fun reportUser(user: User, request: BlockRequest?) {
        PlayerDialogHelper.showReportDialog(statusFragment ?: return, user.hashedId, streamIdString, request)
        showMessage("report", null, null)
    }

    /** The profile's Best speaker item: [isBlocked] is "already the best speaker", so a second tap removes the role. */
    override fun setBlocked(user: User, isBlocked: Boolean) {
        multiGuestFragment.tryChangeBestSpeaker(user.hashedId, isBlocked)
    }

    /** The streamer answers the viewer: the input opens with the viewer's name, sent as a mention. */
    override fun replyToUser(user: User) {
        showCommentInput()
        // The name is wrapped in the Unicode LRE/PDF marks so that it reads left to right in
        // right-to-left text.
        val editText = commentInput.getEditText()
        editText.setText("\u202a@${user.displayName}\u202c ")
        editText.setSelection(editText.text.length)
        // Only one mention is kept; a later reply replaces it, and sending clears it.
        mentionUser = MentionUser(user.hashedId, user.displayName)
        showMessage("reply", null, null)
    }

    override fun onFollowChanged(follow: Boolean) {}

    /** The profile's disconnect: the guest of the seat whose profile is open leaves the room. */
    override fun prepareDisconnect() {
        profileSlot?.userView?.id?.let { multiGuestFragment.kickout(it) }
    }

    /** The viewer is invited to a seat of the room, which the streamer picks. */
    override fun inviteMultiGuest(user: User) {
        BroadCastingMultiGuestSelectSlotFragment.show(supportFragmentManager, user, streamIdString,
            viewModel.multiAudioSeatType.value ?: MultiAudioSeatType.SEAT_TYPE_1)
    }

    /** The profile's mute item: the guest's seat is muted, or unmuted when it was muted. */
    override fun removeGuest(slotInfoView: SlotInfoView?) {
        val slot = slotInfoView ?: return
        if (slot.mute) multiGuestFragment.unmute(slot.slotId) else multiGuestFragment.mute(slot.slotId)
    }

    // ---- the multi-guest room's seats

    /**
     * A tap on a seat of the room: an empty seat invites a viewer to it, an invited seat may have its
     * invitation cancelled, a taken seat opens its guest's profile (mute, disconnect); a long tap locks
     * or unlocks a seat. The host's own seat (1) does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiGuestSlotEvent(event: MultiGuestSlotView.ViewEvent) {
        val slot = event.slotInfo ?: return
        val slotInfo = slot.slotInfo
        if (slot.slotId == 1) return
        val invitation = slotInfo.multiAudioInvitation
        val guest = slotInfo.userView
        when {
            event.type == MultiGuestSlotView.ViewEvent.ViewEventType.ProfileLongClick ->
                multiGuestFragment.toggleLockState(streamIdString, slotInfo)
            guest == null -> BroadCastingMultiGuestInviteFragment.show(supportFragmentManager, streamIdString, slot.slotId)
            invitation != null && !slotInfo.isOnAir() -> UiUtil.askOkCancelWithButtons(this,
                getString(R.string.liveglobal_cancelguestconfirmpopup_desc_cancelinvite),
                CancelInvitationTask(invitation, getString(R.string.liveglobal_cancelguestconfirmpopup_button_yes), this, event),
                object : LabeledRunnable(getString(R.string.liveglobal_cancelguestconfirmpopup_button_no)) {
                    override fun run() {}
                })
            else -> showViewerProfile(User(hashedId = guest.id ?: "", displayName = guest.name ?: "",
                profileImagePath = guest.profileImageUrl ?: ""), BlockRequest(guest.id, null), slotInfo)
        }
    }

    /** A viewer invited from the room's invite page: the seat shows the invitation. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiGuestInviteEvent(event: BroadCastingMultiGuestInviteFragment.FragmentEvent) {
        when (event.type) {
            BroadCastingMultiGuestInviteFragment.FragmentEvent.FragmentEventType.Invite ->
                multiGuestFragment.setInvitedSlot(event.slotId, event.invitationView)
            BroadCastingMultiGuestInviteFragment.FragmentEvent.FragmentEventType.Profile ->
                showViewerProfile(User(hashedId = event.user.id ?: "", displayName = event.user.name ?: "",
                    profileImagePath = event.user.profileImageUrl ?: ""), BlockRequest(event.user.id, null))
        }
    }

    /** A viewer invited to the seat picked from the viewer's profile: the seat shows the invitation. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiGuestSelectSlotEvent(event: BroadCastingMultiGuestSelectSlotFragment.FragmentEvent) {
        multiGuestFragment.setInvitedSlot(event.slotId, event.invitationView)
    }

    /**
     * The room's type page: Debate opens the debate input, for a first debate (no talk yet); a join type the server
     * took is the room's (the room's chat does not tell it). The room hears a change to the panel in its chat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiGuestJoinTypeEvent(event: BroadCastingMultiGuestSelectTypeFragment.JoinTypeEvent) {
        when (event.eventType) {
            BroadCastingMultiGuestSelectTypeFragment.JoinTypeEvent.EventType.TYPE_DEBATE_OPENED ->
                MultiGuestDebateInputFragment.show(supportFragmentManager, streamIdString, null)
            BroadCastingMultiGuestSelectTypeFragment.JoinTypeEvent.EventType.TYPE_JOIN_TYPE_CHANGED ->
                multiGuestFragment.setJoinType(event.joinType)
            else -> Logger.log(TAG, "onMultiGuestJoinTypeEvent ${event.eventType}")
        }
    }

    fun dismissUserProfile() {
        val dialog = supportFragmentManager.findFragmentByTag(TAG_USER_PROFILE) as androidx.fragment.app.DialogFragment?
        dialog?.dismissAllowingStateLoss()
    }

    // ---- the streamer's chat input

    /** Opens the chat input in normal chat mode with the keyboard, over the bottom menu. */
    private fun showCommentInput() {
        invitationFragment?.takeUnless { it.isHidden }?.hideWindow()
        commentInput.setMode(CommentInputView.MessageMode.NORMAL, "")
        commentInput.visibility = View.VISIBLE
        commentInput.showKeyboard()
    }

    /**
     * The input's send button: a flying message or a chat message goes to the stream's room (with the
     * viewer replied to as mention); any other mode is the text of a placard.
     */
    override fun onClickSendButton(et: EditText, mode: CommentInputView.MessageMode) {
        if (!FragmentUtils.isActivityAlive(this)) return
        val mentions = mentionUser?.let { arrayListOf(it) } ?: arrayListOf()
        when (mode) {
            CommentInputView.MessageMode.FLYINGMESSAGE ->
                chatFragment.sendFlyingMessage(et, streamIdString, et.text.toString(), mentions)
            CommentInputView.MessageMode.NORMAL ->
                chatFragment.sendStreamerChatMessage(streamIdString, et.text.toString(), mentions)
            else -> placardManager.onTextConfirmed(et.text.toString().trim())
        }
        et.setText("")
        mentionUser = null
        showMessage("chat_send", null, null)
    }

    override fun onMessageTypeChanged(mode: CommentInputView.MessageMode) {}

    // ---- menus and overlay

    fun runRefreshBottom() {
        findViewById<View>(R.id.record_countdown_view).visibility = View.GONE
        findViewById<View>(R.id.container_bottom_area).visibility = View.VISIBLE
    }

    fun runRefreshMenu() {
        setMenuAreaVisible(viewModel.isProcessing.value != false)
    }

    /** Opens the PK page (from the menu or the PK guide in chat). */
    fun runRefreshState() {
        showPkInvite()
    }

    /** The PK that was waited for did not start: its state is dropped and the menu refreshed. */
    fun runUpdateState() {
        pkGameManager.resetPkInfo()
        runRefreshMenu()
    }

    /** Opens the guest call page (from the menu or the guest call guide in chat). */
    fun runShowStatus() {
        val fm = supportFragmentManager
        if (fm.findFragmentByTag(BroadCastingCollaboFragment2.TAG) == null) {
            fm.beginTransaction()
                .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                .add(BroadCastingCollaboFragment2.create(collaboViewControllerPool), BroadCastingCollaboFragment2.TAG)
                .commitAllowingStateLoss()
        }
    }

    fun runRefreshPlayer() {
        val player = commonPlayerFragment ?: return
        val streamId = streamId4 ?: return
        if (!player.isPlaying) {
            streamStatusManager.startPolling(streamId, "runRefreshPlayer")
        }
    }

    /** The menu shows again once a menu page closes (the stamp menu sets isProcessing to true as it closes). */
    fun setMenuAreaVisible(visible: Boolean) {
        findViewById<View>(R.id.container_menu_area).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The recording flag: while recording the preview controls give way to the on-air overlay. */
    fun applyFlag(flag: Boolean) {
        findViewById<View>(R.id.container_overlay_view).visibility = if (flag) View.GONE else View.VISIBLE
        findViewById<View>(R.id.container_top_area).visibility = if (flag) View.VISIBLE else View.GONE
    }

    fun resetLastEventTime() {
        lastEventTime = 0L
    }

    // ---- live mode

    fun applyLiveMode(liveMode: LiveMode?) {
        val multiAudio = liveMode == LiveMode.MULTI_AUDIO
        multiGuestActiveFlag = multiAudio
        findViewById<View>(R.id.multiGuestContainerBackground).visibility = if (multiAudio) View.VISIBLE else View.GONE
        multiGuestFragment.setVisibility(if (multiAudio) View.VISIBLE else View.GONE)
        if (liveMode == LiveMode.MULTI_AUDIO || liveMode == LiveMode.AUDIO) {
            if (!recorderManager.isAudioOnly) {
                recorderManager.reinitForAudioOnlyMode(this, broadcastListener)
            }
        } else if (recorderManager.isAudioOnly) {
            recorderManager.reinitForVideoMode(this, broadcastListener, findViewById(R.id.camera_view))
        }
        // Audio and video switch the background layers; the picture they end on is the radio
        // picture. The multi-guest room has its own background.
        if (!multiAudio) {
            liveModeTransferManager.transfer(liveMode ?: LiveMode.VIDEO, true, false, RadioBitmapCallback(this))
        }
    }

    /** The radio (audio mode) picture once the mode animation is over. */
    fun setRadioBitmapAfterAnimation(bitmap: Bitmap?) {
        radioBitmap = bitmap
        recorderManager.setRadioMode(viewModel.liveMode.value == LiveMode.AUDIO, bitmap)
    }

    // ---- on-air info

    fun updateRankingUsers(viewers: List<UserRankingView>?) {
        Logger.debug(TAG, "updateRankingUsers ${viewers?.size}")
    }

    fun updateStatistics(pollId: Long?, beginTime: Long?, endTime: Long?) {
        isPollOpen = pollId != null && pollId > 0
        if (isPollOpen) {
            lastEventTime = beginTime ?: 0L
        }
    }

    fun updatePnrIcons(info: OnAirInfoView, playMode: Int?) {
        val hasPledge = info.pledgeStatus != null
        findViewById<View>(R.id.pnr_icon_container).visibility = if (hasPledge) View.VISIBLE else View.GONE
    }

    fun updatePkGame(pkMatchId: String?, streamId: String) {
        pkGameManager.updatePkInfo(pkMatchId, streamId)
    }

    // ---- guest call

    fun updateGuestCall(view: GuestStreamPlayInfoView) {
        isGuestFlag = !view.playerList.isNullOrEmpty()
    }

    fun updateGuestCall(reason: String) {
        Logger.log(TAG, "updateGuestCall $reason")
        val streamId = streamIdString
        if (streamId.isEmpty()) return
        viewModel.fetchGuestStreamPlayInfo(streamId, GuestStreamPlayInfoCallback(this))
    }

    /** A channel became active: its slot shows the guest's stream. */
    fun pauseGuestCall(channelKey: Int) {
        Logger.log(TAG, "pauseGuestCall $channelKey")
        collaboViewControllerPool.findByChannelId(channelKey)?.hideLoading()
    }

    /** A channel went inactive: its slot is given back to the pool. */
    fun resetGuestCall(channelKey: Int) {
        Logger.log(TAG, "resetGuestCall $channelKey")
        val controller = collaboViewControllerPool.findByChannelId(channelKey) ?: return
        collaboViewControllerPool.release(controller)
    }

    fun onGuestCallMiniPlayerClicked(index: Int) {
        val controller = collaboViewControllerPool.controllers[index]
        handleGuestCallToggle(controller)
    }

    /**
     * Ends the guest call of that slot: its channel stops, the slot goes back to the pool and the
     * guest call info is loaded again.
     */
    fun handleGuestCallToggle(controller: CollaboViewController) {
        controller.hideLoading()
        if (controller.channelId >= 0) {
            recorderManager.service?.stopChannelReceiving(controller.channelId)
        }
        collaboViewControllerPool.release(controller)
        updateGuestCall("handleGuestCallToggle")
    }

    // ---- PK

    fun preparePkViews() {
        findViewById<View>(R.id.container_competitor).visibility = View.VISIBLE
        findViewById<View>(R.id.loading_competitor).visibility = View.VISIBLE
        findViewById<View>(R.id.pkOverlayLayer).visibility = View.VISIBLE
        statusFragment?.onSetPKMode(true)
        menuFragment.onSetPKMode(true)
        pkReadyRef.element = false
    }

    /** The competitor of the PK plays in the competitor player. */
    fun applyPkSticker(pkInfoView: PKInfoView?) {
        Logger.log(TAG, "applyPkSticker ${pkInfoView?.pkMatchId}")
        val pkStream = pkInfoView?.pkStream ?: return
        commonPlayerFragment?.preparePlayer(pkStream.playUrl)
        commonPlayerFragment?.setStreamId(pkStream.streamId)
    }

    /**
     * A started down-size bomb moves the split as the legacy recorder's does: the competitor's side narrows (bombed
     * by this side's viewer) or widens, more as the bomb runs; any other item, or none, evens it.
     */
    fun applyPkEffect(item: PkItem?, openTime: Long, remainingTime: Long, isMyStream: Boolean) {
        Logger.log(TAG, "applyPkEffect $item open:$openTime remaining:$remainingTime mine:$isMyStream")
        if (item == PkItem.DOWN_SIZE_BOMB && openTime > 0L) return
        val elapsed = PkItem.DOWN_SIZE_BOMB.durationMillis - remainingTime
        val shift = if (item != PkItem.DOWN_SIZE_BOMB) 0f else if (elapsed < 2000L) 0.1f else if (elapsed < 5000L) 0.2f else 0.3f
        val competitor = findViewById<View>(R.id.container_competitor)
        competitor.layoutParams.width = ((0.5f - if (isMyStream) shift else -shift) * (competitor.parent as View).width).toInt()
        competitor.requestLayout()
    }

    fun applyServerTime(pkPoint: PKPointView?, point: Long, endTime: Long) {
        Logger.debug(TAG, "applyServerTime point:$point end:$endTime pkPoint:$pkPoint")
    }

    /** The on-air timer from the server time of the play info. */
    fun applyServerTime(timeInfo: ServerTime?, serverTimeOffset: Long) {
        val time = timeInfo ?: return
        timeUpdater.start(time.startTime, time.endTime, serverTimeOffset)
    }

    fun onCompetitorSuspended() {
        findViewById<View>(R.id.suspended_message_competitor).visibility = View.VISIBLE
    }

    fun stopStatusPolling() {
        streamStatusManager.stopPolling()
    }

    fun stopTimeUpdater() {
        findViewById<View>(R.id.suspended_message_competitor).visibility = View.GONE
    }

    /** The PK match is over: the competitor's player and views are closed. */
    fun endPK2() {
        commonPlayerFragment?.stopPlayer()
        streamStatusManager.stopPolling()
        chatFragment.disconnectPKChatRoom()
        findViewById<View>(R.id.container_competitor).visibility = View.GONE
        findViewById<View>(R.id.pkOverlayLayer).visibility = View.GONE
        statusFragment?.onSetPKMode(false)
        menuFragment.onSetPKMode(false)
        pkReadyRef.element = false
    }

    /**
     * The battle's stars open the fan ranking of their side; its Rematch asks the server for the next game, after the
     * battle time warning, as the legacy recorder does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkOverlayClick(event: PkOverlayLayer.ClickEvent) {
        val info = pkGameManager.pkInfoView ?: return
        when (event) {
            PkOverlayLayer.ClickEvent.PK_MODE_OPTION_FANRANKING_ME ->
                PlayerDialogHelper.showPkRankingDialog(statusFragment ?: return, info.pkMatchId, streamIdString, viewModel.userInfo.name)
            PkOverlayLayer.ClickEvent.PK_MODE_OPTION_FANRANKING_PARTICIPANT ->
                PlayerDialogHelper.showPkRankingDialog(statusFragment ?: return, info.pkMatchId, streamId4, info.pkStream?.streamer?.name)
            PkOverlayLayer.ClickEvent.PK_MODE_OPTION_REMATCH -> {
                val playInfo = viewModel.streamerPlayInfo ?: return
                PkDialogs.showBattleTimeWarning(this, playInfo.timeInfo.endTime, info.pkProp?.duration, RematchRunnable(this, info))
            }
        }
    }

    fun onPkGameStateChanged(pkMatchId: String?) {
        if (pkMatchId.isNullOrEmpty()) {
            if (isPkActive) endPK2()
        } else {
            pkGameManager.initPkInfo(pkMatchId, streamIdString)
        }
    }

    fun updatePnrIndicator() {
        val info = viewModel.onAirInfo.value ?: return
        updatePnrIcons(info, null)
    }

    private fun <T> subscriber(callback: (Result<T>) -> Unit): SingleSubscriber<T> =
        object : SingleSubscriber<T>() {
            override fun onSuccess(value: T) {
                callback(Result.success(value))
            }

            override fun onError(error: Throwable) {
                callback(Result.failure(error))
            }
        }

    companion object {
        private const val TAG = "BroadCastingMainActivity2"
        private const val TRACK_CATEGORY = "Recorder_Onair"
        const val EXTRA_ONAIR_VERIFY_INFO = "EXTRA_ONAIR_VERIFY_INFO"
        const val REQUEST_FINISHED = "finished"
        const val REQUEST_AGAIN = "again"

        /** Posted when the multi-guest debate starts. */
        const val DEBATE_START_EVENT = "DEBATE_START_EVENT"

        private const val TAG_PREVIEW = "preview_fragment"
        private const val TAG_MENU = "menu_fragment"
        private const val TAG_STATUS = "status_fragment"
        private const val TAG_CHAT = "chat_fragment"
        private const val TAG_FILTER_STICKER = "filter_sticker_fragment"
        private const val TAG_MULTI_GUEST = "multi_guest_fragment"
        private const val TAG_PLAYER = "competitor_player_fragment"
        private const val TAG_STATUS_NOTIFICATION = "status_notification_fragment"
        private const val TAG_END_VIEW = "end_view_fragment"
        private const val TAG_USER_PROFILE = "user_profile"
        private const val TAG_INVITATION = "invitation_fragment"

        @JvmStatic
        fun trackEvent(category: String, action: String) {
            LineCastApp.getEventTracker().logAction(category, action)
        }

        @JvmStatic
        fun showPledgeCompleted(activity: BroadCastingMainActivity2) {
            activity.findViewById<View>(R.id.pledge_status_completed).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.pledge_status_ongoing).visibility = View.GONE
        }

        @JvmStatic
        fun registerStream(activity: BroadCastingMainActivity2, title: String) {
            activity.registerStream(title)
        }

        @JvmStatic
        fun getChatFragment(activity: BroadCastingMainActivity2): LiveChatFragment = activity.chatFragment

        @JvmStatic
        fun getChatManagerField(activity: BroadCastingMainActivity2): ActiveViewerManager? = activity.activeViewerManager

        @JvmStatic
        fun initChatSession(activity: BroadCastingMainActivity2) {
            activity.initChatSession()
        }

        @JvmStatic
        fun updateGuestCall(activity: BroadCastingMainActivity2, reason: String) {
            activity.updateGuestCall(reason)
        }

        @JvmStatic
        fun onPkGameStateChanged(activity: BroadCastingMainActivity2, pkMatchId: String?) {
            activity.onPkGameStateChanged(pkMatchId)
        }

        @JvmStatic
        fun updatePnrIndicator(activity: BroadCastingMainActivity2) {
            activity.updatePnrIndicator()
        }

        @JvmStatic
        fun applyLiveMode(activity: BroadCastingMainActivity2, liveMode: LiveMode?) {
            activity.applyLiveMode(liveMode)
        }

        @JvmStatic
        fun applyServerTime(activity: BroadCastingMainActivity2, timeInfo: ServerTime?, serverTimeOffset: Long) {
            activity.applyServerTime(timeInfo, serverTimeOffset)
        }

        @JvmStatic
        fun isMultiGuestActiveFlag(activity: BroadCastingMainActivity2): Boolean = activity.multiGuestActiveFlag

        @JvmStatic
        fun getViewModel(activity: BroadCastingMainActivity2): BroadcastingMainViewModel = activity.viewModel

        @JvmStatic
        fun applyStreamingUrl(activity: BroadCastingMainActivity2, info: StreamingUrlInfo) {
            activity.applyStreamingUrlInfo(info)
        }

        @JvmStatic
        fun setBannedView(activity: BroadCastingMainActivity2, bannedInfo: StreamerBannedView?) {
            activity.setBannedView(bannedInfo)
        }

        @JvmStatic
        fun stopStream(activity: BroadCastingMainActivity2, endOnAir: Boolean) {
            activity.stopStream(endOnAir)
        }

        @JvmStatic
        fun getMultiGuestFragment(activity: BroadCastingMainActivity2): MultiGuestFragment = activity.multiGuestFragment

        @JvmStatic
        fun getStreamIdString(activity: BroadCastingMainActivity2): String = activity.streamIdString
    }
}
