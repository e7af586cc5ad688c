/*
 * Runs the multi-guest audio room screen: eight slots (slot 1 is the host), a debate poll panel,
 * and the viewer's own outgoing guest stream. Room and talk state live in MultiAudioViewModel, and
 * the observers from initViewModel feed it into update() and updateTalkType(), which fill
 * MultiGuestSlotListView and start or stop one SlotPlayer per slot. Methods taking chat data such
 * as JoinMultiAudioData or ChangeMultiAudioSlotModeData change one slot through updateSlotInfo(),
 * which rewrites the view model's slot list and posts a FragmentEvent on the default EventBus.
 * When a guest slot's player fails or completes, SlotStatusManager polls that slot: on air means
 * play again, finished means empty the slot. The viewer's own broadcast runs through
 * MultiGuestRecordingController; players, listeners, view model and invitation manager are built
 * in onCreate, views and observers in onActivityCreated, and onDestroyView releases them.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel.MultiAudioIdRunner
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.R as AppR
import com.linecorp.linecast.apiclient.error.ApiError2
import com.linecorp.linecast.apiclient.error.ApiError
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.MultiAudioSlotRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkStatView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotInfoTinyView
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.SlotPlayInfoView
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.UserTinyView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import com.linecorp.linecast.level.LevelUpManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.UserAgentProvider
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioSlotModeData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioTalkTypeData
import com.linecorp.linecast.p7chat.model.data.JoinMultiAudioData
import com.linecorp.linecast.p7chat.model.data.SendMultiAudioInvitationData
import com.linecorp.linecast.p7chat.model.data.SubmitDebatePollData
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7chat.model.extension.frameViewModel
import com.linecorp.linecast.p7creator2.BroadCastingMainActivity2
import com.linecorp.linecast.p7creator2.RecorderManager
import com.linecorp.linecast.p7creator2.multiguest.MultiGuestInvitationManager.ExpiryCheckTask
import com.linecorp.linecast.p7creator2.multiguest.MultiGuestInvitationManager
import com.linecorp.linecast.p7creator2.multiguest.debate.MultiGuestDebateInputFragment
import com.linecorp.linecast.player.LiveVideoPlayerService
import com.linecorp.linecast.player.PlayerLogBundleFactory
import com.linecorp.linecast.player.StatusTrackingListener
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.ui.LiveCommon
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.DialogAction
import com.linecorp.linecast.ui.common.DialogHelper
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.component.FrameThumbnail
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper
import com.linecorp.linecast.ui.p7player.multiguest.debate.IdleAnimatorListener
import com.linecorp.linecast.ui.p7player.multiguest.debate.LoadParticlesCoroutine
import com.linecorp.linecast.ui.p7player.multiguest.debate.MultiGuestDebateBSFlyingMessageView
import com.linecorp.linecast.ui.p7player.multiguest.debate.MultiGuestDebateFragment
import com.linecorp.linecast.ui.p7player.multiguest.debate.MultiGuestDebateHistoryFragment
import com.linecorp.linecast.ui.p7player.multiguest.debate.PassiveAnimatorListener
import com.linecorp.linecast.ui.p7player.multiguest.debate.ResetOnEndAnimatorListener
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.LayoutDirectionUtil
import com.linecorp.linecast.util.LoginHelper
import com.linecorp.linecast.yuki.debugging.debug.DebugState
import com.linecorp.live.R
import com.linecorp.videoplayer.ContentType
import com.linecorp.videoplayer.VideoPlayer
import com.linecorp.videoplayer.VideoPlayerListener
import com.linecorp.videoplayer.VideoPlayerLogger
import com.linecorp.videoplayer.service.RemoteVideoPlayer
import com.linecorp.yuki.live.android.YukiLiveService

import java.util.ArrayList
import java.util.Timer

import kotlin.math.ceil
import kotlin.math.floor

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import permissions.dispatcher.PermissionUtils

class MultiGuestFragment: P7BaseFragment() {
    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     * Every LiveData this fragment shows or edits lives here, so reset() and the slot methods all
     * write through it.
     */
    internal lateinit var viewModel: MultiAudioViewModel
    /**
     * A private EventBus instance, separate from EventBus.getDefault(). initView hands it to the
     * slot list and the best-speaker message view; this fragment is registered on it from
     * onActivityCreated until onDestroyView and re-posts whatever arrives on the default bus.
     */
    private val uiEventBus = EventBus()

    companion object {
        private const val TAG = "MultiGuestFragment"
    }

    /**
     * Message posted on the default EventBus about changes in this screen. In this file only three
     * types carry data: Updated carries slotInfos, GuestRecorderStarted carries yukiLiveService
     * and TalkInfoViewChanged carries talkInfoView; every other type is posted with the type alone
     * and the optional fields null.
     */
    class FragmentEvent(val type: FragmentEventType?,
                        val slotInfos: ArrayList<SlotInfoView>? = null,
                        val yukiLiveService: YukiLiveService? = null,
                        val talkInfoView: MultiAudioTalkInfoView? = null) {
        enum class FragmentEventType {
            Updated,
            GuestRecorderStarted,
            GuestRecorderStopped,
            TalkInfoViewChanged,
            PollClick,
            PollHistoryShow,
            PollHistoryClick,
            UpdateSlotViewPosition
        }

        /**
         * Folds the four fields with the usual multiply-by-31 scheme, a null field adding 0;
         * type.hashCode() on a null type also gives 0 through Kotlin's Any?.hashCode(). It uses
         * the same fields as equals, so equal events hash alike. slotInfos hashes by its elements,
         * so the value follows later changes to that list.
         */
        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + if (slotInfos != null) slotInfos.hashCode() else 0
            result = 31 * result + if (yukiLiveService != null) yukiLiveService.hashCode() else 0
            result = 31 * result + if (talkInfoView != null) talkInfoView.hashCode() else 0
            return result
        }

        /**
         * Two events are equal when all four fields are equal by their own equals; for slotInfos
         * that means same size and equal elements in the same order, not the same list object.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FragmentEvent) return false

            if (type != other.type) return false
            if (slotInfos != other.slotInfos) return false
            if (yukiLiveService != other.yukiLiveService) return false
            if (talkInfoView != other.talkInfoView) return false

            return true
        }

        override fun toString(): String {
            return "FragmentEvent(type=$type, slotInfos=$slotInfos, yukiLiveService=$yukiLiveService, talkInfoView=$talkInfoView)"
        }
    }

    /**
     * Posted on the default EventBus only for the host player (slot 1), from the callbacks in
     * videoPlayerListener; the type names which callback fired and player is the VideoPlayer that
     * fired it.
     */
    class HostPlayerEvent(val type: HostPlayerEventType?,
                          val player: VideoPlayer?) {
        enum class HostPlayerEventType {
            Prepered,
            Buffering,
            Playing,
            Completion,
            Error,
            IOError
        }

        /**
         * Same 31-based folding as FragmentEvent, over type and player, kept in step with equals
         * below.
         */
        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (player?.hashCode() ?: 0)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HostPlayerEvent) return false

            if (type != other.type) return false
            if (player != other.player) return false

            return true
        }

        override fun toString(): String {
            return "HostPlayerEvent(type=$type, player=$player)"
        }
    }

    /**
     * The order matters: createPlayer reads context for log arguments, which is available once the
     * fragment is attached, and both recorder and status listeners are set before any recording or
     * polling can report. The listener objects used here are property initializers, so they
     * already exist when onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initPlayers()
        guestRecorder.listener = guestRecorderEventListener
        slotStatusManager.listener = sloStatusEventListener
        viewModel = ViewModelProviders.of(this).get(MultiAudioViewModel::class.java)
        initInvitationManager()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_multi_guest, container, false)
    }

    /**
     * initView runs before initViewModel because the observers look up views with view!!, and the
     * views receive uiEventBus in initView before the fragment registers on it, so view events
     * posted earlier find no subscriber.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
        initViewModel()
        uiEventBus.register(this)
    }

    /**
     * Tears down in reverse of setup: players released and unbound, recorder released before its
     * listener is cleared, all slot polling stopped, the invitation expiry timer cancelled,
     * fullscreen mode left, and only then is the fragment unregistered from uiEventBus.
     */
    override fun onDestroyView() {
        releaseAllPlayer()
        guestRecorder.release()
        guestRecorder.listener = null
        slotStatusManager.stopAll()
        slotStatusManager.listener = null
        invitationManager.cancelTimer()
        LiveCommon.setVideoFullscreen(false)
        uiEventBus.unregister(this)
        super.onDestroyView()
    }

    /**
     * Pauses only an existing recorder; a viewer who never joined as guest has none and nothing
     * happens.
     */
    override fun onPause() {
        guestRecorder.recorder?.pause()
        super.onPause()
    }

    /**
     * After the recorder resumes, resumeGuestStreamIfNeed asks the server whether the guest stream
     * is still alive before it is restarted.
     */
    override fun onResume() {
        super.onResume()
        guestRecorder.recorder?.resume()
        resumeGuestStreamIfNeed()
    }

    /**
     * Does nothing when there is no stream key (no guest stream was started) or when the resume
     * question is already on screen. Otherwise it fetches the slot status: FINISHED stops the
     * recording and frees the slot; any other outcome, including a failed fetch where getOrNull()
     * gives null, restarts the stream through resumeGuestStream.
     */
    fun resumeGuestStreamIfNeed() {
        val streamKey = guestRecorder.streamKey
        if (streamKey.isNotEmpty() && resumeDialog == null) {
            viewModel.fetchSlotStatus(streamKey) { result ->
                val slotStatus = result.getOrNull()?.result
                if (slotStatus?.status == StreamStatus.FINISHED) {
                    stopGuestRecording(guestRecorder.slotId)
                } else {
                    resumeGuestStream(guestRecorder.slotId, streamKey)
                }
            }
        }
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are added again for a new view. Each re-looks up the slot list, because the view may be
     * replaced between calls.
     */
    private fun initViewModel() {
        viewModel.isStreamer.observe(viewLifecycleOwner, Observer { isStreamer ->
            val slotListView = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
            slotListView.setAsStreamer(isStreamer)
        })
        viewModel.isAdmin.observe(viewLifecycleOwner, Observer { isAdmin ->
            val slotListView = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
            slotListView.setAsAdmin(isAdmin)
        })
        // A host user becomes slot 1, marked ON_AIR; a null host leaves the slot list untouched.
        viewModel.hostUser.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val slotInfo = SlotInfoView.create(1, UserTinyView.create(it), SlotPlayInfoView.SlotInvitationStatus.ON_AIR)
                view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).setSlotInfo(slotInfo)
            }
        })
        // A null room info is ignored; only a present value reaches update().
        viewModel.multiAudioInfo.observe(viewLifecycleOwner, Observer {
            update(it ?: return@Observer)
        })
        viewModel.talkInfo.observe(viewLifecycleOwner, Observer {
            updateTalkType(it)
        })
        // Switching join type touches only slots whose quickJoinEnabled differs. Example: going
        // from INVITE to QUICK, each slot with quickJoinEnabled false gets true, its lock cleared
        // and its view redrawn; slots already true are left alone.
        viewModel.joinType.observe(viewLifecycleOwner, Observer {
            it?.apply {
                val fast = this == MultiAudioInfoView.JoinType.QUICK
                view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                        .slots.forEach {
                            if (it.slotState.quickJoinEnabled != fast) {
                                it.slotState.quickJoinEnabled = fast
                                it.slotState.slotInfo = it.slotState.slotInfo.copy(lock = false)
                                it.refreshView()
                            }
                        }
            }
        })
        viewModel.isOnAir.observe(viewLifecycleOwner, Observer {  })
    }

    /**
     * Reads the view model's current slot list; gives null when there is no room info, no list, or
     * no slot with that ID.
     */
    private fun findSlotInfoViewBySlotId(slotId: Int): SlotInfoView? {
        return viewModel.multiAudioInfo.value?.slotInfos?.find { slotId == it.slotId }
    }

    /**
     * backgroundType, seatType and slotInfos are asserted non-null, so a room info missing any of
     * them throws here. The slot count is set before the slots are filled, so updateSlot finds a
     * view for every slot ID in the list.
     */
    private fun update(multiAudioInfoView: MultiAudioInfoView) {
        setDefaultBackgroundType(multiAudioInfoView.backgroundType!!)
        updateSeatType(multiAudioInfoView.seatType!!)
        view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                .setSlotCount(multiAudioInfoView.slotInfos!!.size)
        multiAudioInfoView.slotInfos!!.forEach { updateSlot(it) }

        // Runs only when isStreamer is exactly false; a null value (not yet set) skips the guest
        // handling.
        if (viewModel.isStreamer.value == false) {
            val selfUserId = viewModel.selfUser.id
            // The viewer's own slot is matched on slotPlayInfo.user, not userView. When that slot
            // has no multiAudioId, the return in the next line leaves update() itself, so the
            // visibility step at the end is skipped as well.
            val guestSlot = multiAudioInfoView.slotInfos!!.firstOrNull {
                it.slotPlayInfo?.user?.id == selfUserId
            }
            guestSlot?.also { guest ->
                val multiAudioId = guest.multiAudioId ?: return
                val slotView = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                        .findSlotInfo(guest.slotId)
                if (slotView != null) {
                    setMuteMultiAudioGuest(guest.mute, false)
                }

                // While not recording: a multiAudioId equal to the stored stream key means the
                // same stream was interrupted and is restarted directly; a different ID means the
                // user is asked first through askAndResume.
                if (guestRecorder.isRecording.not()) {
                    if (multiAudioId == guestRecorder.streamKey) {
                        resumeGuestStream(guest.slotId, guestRecorder.streamKey)
                    } else {
                        askAndResume(guest.slotId, multiAudioId)
                    }
                }
            }
        }

        // The whole screen stays invisible until the room reports a non-empty stream ID; initView
        // starts it invisible.
        setVisibility(if (multiAudioInfoView.streamId.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE)
    }

    fun updateSeatType(seatType: MultiAudioSeatType) {
        view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).setSeatType(seatType)
    }

    /**
     * The debate panel is updated before the slot list, and the TalkInfoViewChanged event is
     * posted last, after both have the new talk info.
     */
    private fun updateTalkType(multiAudioTalkInfoView: MultiAudioTalkInfoView?) {
        updateDebatePollUI(multiAudioTalkInfoView)
        view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                .setTalkInfoView(multiAudioTalkInfoView)
        EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.TalkInfoViewChanged, talkInfoView = multiAudioTalkInfoView))
    }

    /**
     * Last talk type acted on by updateDebateMode. It starts null, so a first call with null talk
     * info matches and leaves the panel as inflated; the first DEBATE value differs and fades the
     * panel in.
     */
    private var targetTalkType: MultiAudioTalkType? = null
    /**
     * Runs on every talk info change from the observer, so mode switching here is without
     * animation. The history button shows once any poll has finished, and PollHistoryShow is
     * posted only on the change from hidden to shown, not on every update while it is visible.
     */
    private fun updateDebatePollUI(multiAudioTalkInfoView: MultiAudioTalkInfoView?) {
        updateDebateMode(multiAudioTalkInfoView, false)
        val finishedPollCount = multiAudioTalkInfoView?.finishedPollCount ?: 0
        val debateHistoryBtn = view!!.findViewById<ImageView>(AppR.id.debateHistoryButton)
        if (finishedPollCount > 0 && debateHistoryBtn.visibility == View.GONE) {
            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.PollHistoryShow))
        }
        view!!.findViewById<ImageView>(AppR.id.debateHistoryButton).visibility =
                if (finishedPollCount > 0) View.VISIBLE else View.GONE


        // Without a poll every text is cleared, the gauge returns to 50 and the add button hides;
        // with one, options[0] and options[1] must both exist, or indexing throws.
        val debatePollInfo = multiAudioTalkInfoView?.debatePollInfo
        if (debatePollInfo == null) {
            view!!.findViewById<TextView>(AppR.id.debateSubject).text = ""
            view!!.findViewById<TextView>(AppR.id.debateOptionA).text = ""
            view!!.findViewById<TextView>(AppR.id.debateOptionB).text = ""
            view!!.findViewById<TextView>(AppR.id.debatePercentA).text = ""
            view!!.findViewById<TextView>(AppR.id.debatePercentB).text = ""
            resetProgress()
            showDebateAddButton(false)
        } else {
            view!!.findViewById<TextView>(AppR.id.debateSubject).text = debatePollInfo.question
            view!!.findViewById<TextView>(AppR.id.debateOptionA).text = debatePollInfo.options[0].name
            view!!.findViewById<TextView>(AppR.id.debateOptionB).text = debatePollInfo.options[1].name

            // Option A's share is rounded up at 50 or more and down below it, and B gets the rest
            // so the two always add to 100. Example: counts 2 and 1 give 66.67, shown 67% and 33%;
            // counts 1 and 2 give 33.33, shown 33% and 67%. Before any vote both show 50%.
            val aPercent = if (debatePollInfo.getHasBeenVoted()) {
                val percent = (debatePollInfo.options[0].count * 100f /
                        (debatePollInfo.options[0].count + debatePollInfo.options[1].count))
                if (percent >= 50.0f) {
                    ceil(percent).toInt()
                } else {
                    floor(percent).toInt()
                }
            }
            else 50

            val bPercent = 100 - aPercent
            view!!.findViewById<TextView>(AppR.id.debatePercentA).text = "${aPercent}%"
            view!!.findViewById<TextView>(AppR.id.debatePercentB).text = "${bPercent}%"
            updateProgress(aPercent)
            // The add button is offered only to the streamer and only when the current poll is not
            // in CREATED state; the vote button, below, is shown exactly when it is CREATED.
            showDebateAddButton(debatePollInfo.status != DebatePollInfoView.Status.CREATED && viewModel.isStreamer.value == true)
        }
        showDebateVoteButton(debatePollInfo?.status == DebatePollInfoView.Status.CREATED)
    }

    /**
     * Holds the running gauge animation so a newer value cancels it instead of two animators
     * fighting over the same progress property.
     */
    private var progressAnimator: Animator? = null
    /**
     * Returns at once when the bar already shows the target value. Otherwise the gauge animates to
     * it over 500 ms while the overlay images jump straight to their end positions.
     */
    private fun updateProgress(progress: Int) {
        if (view!!.findViewById<ProgressBar>(AppR.id.debateProgress).progress == progress) return
        progressAnimator?.cancel()

        progressAnimator = ObjectAnimator.ofInt(view!!.findViewById<ProgressBar>(AppR.id.debateProgress), "progress", progress).apply {
            duration = 500
        }.also { it.start() }

        // 텍스트/게이지 위에 Overlay되어 움직일 이미지들의 위치를 조정
        val width = view!!.findViewById<ProgressBar>(AppR.id.debateProgress).width
        // Worked numbers for a 400 px bar at 67: left-to-right puts the left overlay at -400 + 268
        // = -132 and the right one at 400 - 132 = 268; right-to-left mirrors it, giving -400 + 132
        // = -268 and 132, so both overlays follow the edge between the two colours.
        view!!.findViewById<ImageView>(AppR.id.progressOverlayLeft).translationX =
                if (LayoutDirectionUtil.isRtl(view!!.findViewById<ProgressBar>(AppR.id.debateProgress))) {
                    -width + width * (100f - progress) / 100f
                } else {
                    -width + width.toFloat() * progress / 100f
                }
        view!!.findViewById<ImageView>(AppR.id.progressOverlayRight).translationX =
                width + view!!.findViewById<ImageView>(AppR.id.progressOverlayLeft).translationX

        // At exactly 50 no side leads, so the effect overlays keep whatever state they had.
        if (progress == 50) {
            return
        }

        // 레이아웃 방향(RTL)에 따라 오버레이 이미지와 애셋을 맞바꾼다
        val (left, right) = if (LayoutDirectionUtil.isRtl(view!!.findViewById<ProgressBar>(AppR.id.debateProgress))) {
            view!!.findViewById<ImageView>(AppR.id.progressOverlayRight) to view!!.findViewById<ImageView>(AppR.id.progressOverlayLeft)
        } else {
            view!!.findViewById<ImageView>(AppR.id.progressOverlayLeft) to view!!.findViewById<ImageView>(AppR.id.progressOverlayRight)
        }
        // In right-to-left layouts both the overlay views and the red and blue effect files swap
        // sides, so the leading side keeps its colour on screen.
        val (assetsLeft, assetsRight) = if (LayoutDirectionUtil.isRtl(view!!.findViewById<ProgressBar>(AppR.id.debateProgress))) {
            "multiAudio/progress_effect_blue.png" to "multiAudio/progress_effect_red.png"
        } else {
            "multiAudio/progress_effect_red.png" to "multiAudio/progress_effect_blue.png"
        }
        // The effect starts only when the leading side's overlay was not yet visible, so further
        // updates that keep the same side ahead do not restart it. Showing one side hides the
        // other and cancels that side's coroutine, so at most one overlay effect runs.
        if (progress > 50) {
            if (left.visibility != View.VISIBLE) {
                left.visibility = View.VISIBLE

                progressAOverlayJob?.cancel()
                progressAOverlayJob = viewModel.viewModelScope.launch {
                    ApngHelper.playFromUrl(TAG,
                            context!!,
                            assetsLeft,
                            left)
                }

                right.visibility = View.GONE
                progressBOverlayJob?.cancel()
                progressBOverlayJob = null
            }
        } else if (progress < 50) {
            if (right.visibility != View.VISIBLE) {
                right.visibility = View.VISIBLE

                progressBOverlayJob?.cancel()
                progressBOverlayJob = viewModel.viewModelScope.launch {
                    ApngHelper.playFromUrl(TAG,
                            context!!,
                            assetsRight,
                            right)
                }

                left.visibility = View.GONE
                progressAOverlayJob?.cancel()
                progressAOverlayJob = null
            }
        }
    }

    /**
     * Coroutines playing the two overlay effects, launched in viewModelScope; each is cancelled
     * when the other side takes the lead, in resetProgress, or by reset().
     */
    private var progressAOverlayJob: Job? = null
    private var progressBOverlayJob: Job? = null
    /**
     * Puts the gauge back to 50 at once with no animation and removes both overlays and their
     * effects. Called when the poll is cleared and when a poll with a different ID arrives.
     */
    private fun resetProgress() {
        progressAnimator?.cancel()
        progressAnimator = null
        view!!.findViewById<ProgressBar>(AppR.id.debateProgress).progress = 50

        progressAOverlayJob?.cancel()
        progressAOverlayJob = null
        progressBOverlayJob?.cancel()
        progressBOverlayJob = null
        view!!.findViewById<ImageView>(AppR.id.progressOverlayLeft).visibility = View.GONE
        view!!.findViewById<ImageView>(AppR.id.progressOverlayRight).visibility = View.GONE
    }

    private var addButtonAnimationJob: Job? = null
    /**
     * Visibility doubles as the state: showing an already visible button does nothing, so repeated
     * poll updates do not restart its animation, and hiding cancels the animation job before the
     * view goes away.
     */
    private fun showDebateAddButton(show: Boolean) {
        if (show && view!!.findViewById<ImageView>(AppR.id.debateAddButton).visibility != View.VISIBLE) {
            view!!.findViewById<ImageView>(AppR.id.debateAddButton).visibility = View.VISIBLE

            addButtonAnimationJob?.cancel()
            addButtonAnimationJob = viewModel.viewModelScope.launch {
                ApngHelper.playFromUrl(TAG,
                        context!!,
                        "multiAudio/poll_addNew_Icon.png",
                        view!!.findViewById<ImageView>(AppR.id.debateAddButton))
            }
        } else if (!show && view!!.findViewById<ImageView>(AppR.id.debateAddButton).visibility == View.VISIBLE) {
            addButtonAnimationJob?.cancel()
            view!!.findViewById<ImageView>(AppR.id.debateAddButton).visibility = View.GONE
        }
    }

    private var voteButtonAnimationJob: Job? = null
    /**
     * Same pattern as showDebateAddButton, for the vote button and its own animation job.
     */
    private fun showDebateVoteButton(show: Boolean) {
        if (show && view!!.findViewById<ImageView>(AppR.id.debateVoteButton).visibility != View.VISIBLE) {
            view!!.findViewById<ImageView>(AppR.id.debateVoteButton).visibility = View.VISIBLE

            voteButtonAnimationJob?.cancel()
            voteButtonAnimationJob = viewModel.viewModelScope.launch {
                ApngHelper.playFromUrl(TAG,
                        context!!,
                        "multiAudio/poll_icon.png",
                        view!!.findViewById<ImageView>(AppR.id.debateVoteButton))
            }
        } else if (!show && view!!.findViewById<ImageView>(AppR.id.debateVoteButton).visibility == View.VISIBLE) {
            voteButtonAnimationJob?.cancel()
            view!!.findViewById<ImageView>(AppR.id.debateVoteButton).visibility = View.GONE
        }
    }

    /**
     * DEBATE fades the panel in; any other type, null included, fades it out. Whichever caller
     * first sees a new type does the switch, animated or not as that caller asked; later calls
     * with the same type do nothing.
     */
    private fun updateDebateMode(talkInfoView: MultiAudioTalkInfoView?, useAnimation: Boolean) {
        // 중복 처리 막는다
        if (targetTalkType != talkInfoView?.talkType) {
            targetTalkType = talkInfoView?.talkType
            if (talkInfoView?.talkType == MultiAudioTalkType.DEBATE) {
                fadeInDebateMode(useAnimation)
            } else {
                fadeOutDebateMode(useAnimation)
            }
        }
    }

    /**
     * The debate show or hide animation in flight, or null. A new switch cancels it first; since
     * cancel() on a started Animator also delivers onAnimationEnd, the old listener runs its end
     * step before the new animator is stored.
     */
    private var animator: Animator? = null
    /**
     * Distance in dp the slot list moves down while the debate panel is shown; fadeOutDebateMode
     * moves it back to 0.
     */
    private val translationYInDp = 68f
    private fun fadeInDebateMode(useAnimation: Boolean) {
        // Cancelling first stops a fade-out still in flight from hiding the container after
        // it has been shown here.
        animator?.cancel()
        // The container and background become visible before the alpha animation, otherwise the
        // fade would run on a hidden view.
        view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(AppR.id.debateBackground).visibility = View.VISIBLE

        val faceEndTranslationY = DisplayUtil.dpToPx(translationYInDp).toFloat()
        if (useAnimation) {
            val b = ObjectAnimator.ofFloat(view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView),
                    "translationY", faceEndTranslationY)
                    .apply {
                        duration = 150
                    }
            val c = ObjectAnimator.ofFloat(view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer),
                    "alpha", 1f)
                    .apply {
                        duration = 150
                    }
            // Slot list movement and container alpha run together for 150 ms.
            // UpdateSlotViewPosition is posted only once the list has reached its end position, so
            // listeners read final slot positions.
            animator = AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animator = null
                        EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.UpdateSlotViewPosition))
                    }
                    override fun onAnimationStart(animation: Animator) {}
                })
                playTogether(b, c)
            }.also { it.start() }
        } else {
            // Without animation the end values are set directly and the position event is posted
            // immediately.
            animator = null

            view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).translationY = faceEndTranslationY
            view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer).alpha = 1f
            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.UpdateSlotViewPosition))
        }
    }

    private fun fadeOutDebateMode(useAnimation: Boolean) {
        if (useAnimation) {
            val b = ObjectAnimator.ofFloat(view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView), "translationY", 0f)
                    .apply {
                        duration = 150
                    }
            val c = ObjectAnimator.ofFloat(view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer), "alpha", 0f)
                    .apply {
                        duration = 150
                    }
            animator?.cancel()
            // Assigned after the cancel() above, so the old set's end listener, which clears
            // animator, cannot wipe out this new one.
            animator = AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}

                    // Hiding waits for the end of the fade: the container becomes INVISIBLE,
                    // keeping its layout space, while the background becomes GONE.
                    override fun onAnimationEnd(animation: Animator) {
                        view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer).visibility = View.INVISIBLE
                        view!!.findViewById<ImageView>(AppR.id.debateBackground).visibility = View.GONE
                        animator = null

                        EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.UpdateSlotViewPosition))
                    }
                    override fun onAnimationStart(animation: Animator) {}
                })
                playTogether(b, c)
            }.also { it.start() }
        } else {
            animator?.cancel()
            animator = null

            view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).translationY = 0f
            view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer).alpha = 0f
            view!!.findViewById<ConstraintLayout>(AppR.id.debateContainer).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(AppR.id.debateBackground).visibility = View.GONE

            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.UpdateSlotViewPosition))
        }
    }

    /**
     * A talk ID and a talk type are both needed to build the talk info; it then carries no poll
     * data (the other four fields are null). If either is missing, null is set, which leaves
     * debate mode.
     */
    fun changeMultiAudioTalkType(talkInfo: ChangeMultiAudioTalkTypeData.TalkInfo?) {
        val talkId = talkInfo?.talkId
        val talkType = talkInfo?.talkType
        setTalkInfoView(if (talkId != null && talkType != null) {
            MultiAudioTalkInfoView(talkId, talkType, null, null, null, null)
        } else {
            null
        })
    }


    /**
     * Stores the talk info in the view model and switches panel mode with animation, unlike the
     * observer path, which switches without.
     */
    fun setTalkInfoView(talkInfoView: MultiAudioTalkInfoView?) {
        viewModel.setTalkInfo(talkInfoView)
        updateDebateMode(talkInfoView, true)
    }

    fun getTalkInfoView(): MultiAudioTalkInfoView? {
        return viewModel.talkInfo.value
    }

    fun getTalkType(): MultiAudioTalkType? {
        return viewModel.talkInfo.value?.talkType
    }

    /**
     * Without a current poll nothing is sent. remove sends a null best speaker. Choosing a speaker
     * when the poll already has one asks for confirmation first; removing, or a first choice, is
     * sent at once. Only after the server accepts is the local poll updated; a failure shows a
     * mapped error toast.
     */
    fun tryChangeBestSpeaker(userId: String, remove: Boolean) {
        val pollInfo = viewModel.talkInfo.value?.debatePollInfo
        Logger.debug(TAG, "trySetBestSpeaker() userId:${userId} remove:$remove pollInfo:$pollInfo")
        pollInfo ?: return

        val bestSpeakerId = if (remove)  null else userId
        if (remove.not() && pollInfo.getHasBestSpeaker()) {
            DialogHelper.showConfirm(context!!, null, getString(R.string.liveglobal_stream_popup_confirmbestspeaker),
                    Runnable {
                        viewModel.submitVote(pollInfo.pollId, bestSpeakerId) {
                            if (it.isSuccess) {
                                updateDebatePollInfo(pollInfo.copy(bestSpeakerId = bestSpeakerId),
                                        false)
                            } else {
                                UiUtil.showToastResource(ErrorMapper.messageForError(it.exceptionOrNull()))
                            }
                        }
                    })
        } else {
            viewModel.submitVote(pollInfo.pollId, bestSpeakerId) {
                if (it.isSuccess) {
                    updateDebatePollInfo(pollInfo.copy(bestSpeakerId = bestSpeakerId),
                            false)
                } else {
                    UiUtil.showToastResource(ErrorMapper.messageForError(it.exceptionOrNull()))
                }
            }
        }
    }

    /**
     * The CREATED check only logs; the update still goes ahead. The gauge is reset when there is
     * no talk info or the poll ID differs, so the bar and overlays of an earlier poll do not carry
     * over to a new one.
     */
    fun updateDebatePollInfo(debatePollInfoView: DebatePollInfoView,
                             fromClosePoll: Boolean) {
        if (fromClosePoll && debatePollInfoView.status == DebatePollInfoView.Status.CREATED) {
            Logger.warn(TAG, "updateDebatePollInfo: fromClosePoll && debatePollInfoView.status == DebatePollInfoView.Status.CREATED")
        }

        val pollId = debatePollInfoView.pollId
        val existingPollId = viewModel.talkInfo.value?.debatePollInfo?.pollId
        if (viewModel.talkInfo.value == null || existingPollId != pollId) {
            resetProgress()
        }

        viewModel.updatePoll(debatePollInfoView, fromClosePoll)
    }

    /**
     * Applies one user's vote choice to that user's slot. It is dropped, with a warning, when
     * there is no current poll, the poll ID does not match, or the user holds no slot; only
     * selectedIndex changes, and a slot without slotPlayInfo stays without it.
     */
    fun updateDebatePanelInfo(submitDebatePoll: SubmitDebatePollData) {
        val currentDebateInfoView = viewModel.talkInfo.value?.debatePollInfo
        if (currentDebateInfoView == null) {
            Logger.warn(TAG, "updateDebatePanelInfo currentDebateInfoView == null")
            return
        }
        val pollId = submitDebatePoll.debatePanelInfo.pollId
        val existingPollId = currentDebateInfoView.pollId
        if (existingPollId != pollId) {
            Logger.warn(TAG, "updateDebatePanelInfo existingPollId:${existingPollId} pollId:$pollId ")
            return
        }

        val hashedId = submitDebatePoll.user.hashedId
        val existingSlotInfo = getSlotInfo(hashedId)
        if (existingSlotInfo == null) {
            Logger.warn(TAG, "updateDebatePanelInfo not exist user(${submitDebatePoll.user.displayName}):${submitDebatePoll.user.hashedId}")
            return
        }

        val selectedIndex = submitDebatePoll.debatePanelInfo.selectedIndex
        updateSlotInfo(existingSlotInfo.copy(slotPlayInfo = existingSlotInfo.slotPlayInfo?.copy(selectedIndex = selectedIndex)))
    }

    /**
     * Same poll ID check as updateDebatePanelInfo. A null user clears the best speaker without any
     * message; a user also starts the flying message.
     */
    fun updateBestSpeaker(changeBestSpeakerData: ChangeBestSpeakerData, basePath: String?) {
        val currentDebateInfoView = viewModel.talkInfo.value?.debatePollInfo
        if (currentDebateInfoView == null) {
            Logger.warn(TAG, "updateBestSpeaker currentDebateInfoView == null")
            return
        }
        val pollId = changeBestSpeakerData.pollId
        val existingPollId = currentDebateInfoView.pollId
        if (existingPollId != pollId) {
            Logger.warn(TAG, "updateBestSpeaker existingPollId:${existingPollId} pollId:$pollId ")
            return
        }

        val user = changeBestSpeakerData.user
        viewModel.updatePoll(currentDebateInfoView.copy(bestSpeakerId = user?.hashedId), false)
        user?.also {
            showDebateBestSpeakerFlyingMessage(user, basePath)
        }
    }

    /**
     * Shows the flying best-speaker banner with the user's profile image and name. A second call
     * for the user already shown does nothing; another user resets the view and starts over.
     */
    private fun showDebateBestSpeakerFlyingMessage(user: User, basePath: String?) {
        val debateBsFlyingMessage = view!!.findViewById<MultiGuestDebateBSFlyingMessageView>(AppR.id.debateBsFlyingMessage)
        val viewModelScope = viewModel.viewModelScope
        if (debateBsFlyingMessage.user == user) {
            return
        }
        debateBsFlyingMessage.reset()

        val img = user.getProfileImageUrl(basePath.orEmpty())
        debateBsFlyingMessage.findCachedView<FrameThumbnail>(AppR.id.profileImage).showFrameModel(
                FrameThumbnail.FrameSize.MEDIUM,
                ImageSize.ProfileS,
                img,
                user.frameViewModel)
        val userName = debateBsFlyingMessage.findCachedView<TextView>(AppR.id.userName)
        userName.text = user.displayName
        debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer).visibility = View.VISIBLE

        debateBsFlyingMessage.user = user

        val displayWidth = DisplayUtil.getScreenWidth()

        // Three phases: in from off screen to 63 dp (700 ms), a slow drift to 53 dp (4600 ms),
        // then out past the opposite edge (700 ms), 6 s in all. In right-to-left layouts every
        // offset is negated, so the banner enters from the left instead of the right.
        val (ani1, ani2, ani3) = if (LayoutDirectionUtil.isRtl(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer))) {
            Triple(
                    ObjectAnimator.ofFloat(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer),
                            "translationX", -displayWidth.toFloat(), -UiUtil.dipToPixelsInt(63).toFloat()),
                    ObjectAnimator.ofFloat(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer),
                            "translationX", -UiUtil.dipToPixelsInt(63).toFloat(), -UiUtil.dipToPixelsInt(53).toFloat()),
                    ObjectAnimator.ofFloat(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer),
                            "translationX", -UiUtil.dipToPixelsInt(53).toFloat(), displayWidth.toFloat()))
        } else {
            Triple(
                    ObjectAnimator.ofFloat(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer),
                            "translationX", displayWidth.toFloat(), UiUtil.dipToPixelsInt(63).toFloat()),
                    ObjectAnimator.ofFloat(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer),
                            "translationX", UiUtil.dipToPixelsInt(63).toFloat(), UiUtil.dipToPixelsInt(53).toFloat()),
                    ObjectAnimator.ofFloat(debateBsFlyingMessage.findCachedView<FrameLayout>(AppR.id.bsFlyingMessageContainer),
                            "translationX", UiUtil.dipToPixelsInt(53).toFloat(), -displayWidth.toFloat()))
        }
        ani1.apply {
            duration = 700
        }
        ani2.apply {
            duration = 4600
        }
        ani3.apply {
            duration = 700
        }

        // Each phase gets its own listener; the last one is given the message view, and the set is
        // stored on the view so the view can reach it.
        ani1.addListener(IdleAnimatorListener())
        ani2.addListener(PassiveAnimatorListener())
        ani3.addListener(ResetOnEndAnimatorListener(debateBsFlyingMessage))

        AnimatorSet().apply {
            playSequentially(ani1, ani2, ani3)
        }.also { it.start() }.also {
            debateBsFlyingMessage.animator = it
        }

        // A particle loader starts only when the view has no job yet, so repeated banners share
        // one loader; the effect file is the flipped one in right-to-left layouts.
        if (debateBsFlyingMessage.job == null) {
            val assets = if (LayoutDirectionUtil.isRtl(debateBsFlyingMessage.findCachedView<ImageView>(AppR.id.particleView))) {
                "multiAudio/bestSpeaker_effect_flip.png"
            } else {
                "multiAudio/bestSpeaker_effect.png"
            }
            debateBsFlyingMessage.job = viewModelScope.launch(block = LoadParticlesCoroutine(debateBsFlyingMessage, assets))
        }
    }

    /**
     * Stats without options are ignored. New vote counts replace the options of the current poll
     * and pass through updateDebatePollInfo; since the poll ID is unchanged, the gauge is not
     * reset and animates to the new share.
     */
    fun updateDebateTalkState(talkStat: MultiAudioTalkStatView) {
        val options = talkStat.options ?: return
        val currentDebateInfoView = viewModel.talkInfo.value?.debatePollInfo
        if (currentDebateInfoView == null) {
            Logger.warn(TAG, "updateDebateTalkState: poll is null (talkInfo:${viewModel.talkInfo.value})")
            return
        }
        updateDebatePollInfo(currentDebateInfoView.copy(options = options),
                fromClosePoll = false)
    }

    /**
     * Needs a talk ID; the input screen is shown on the activity's fragment manager, whereas the
     * vote and history screens below use childFragmentManager.
     */
    private fun onClickAddDebate() {
        Logger.debug(TAG, "onClickAddDebate()")
        val streamId = viewModel.multiAudioId
        val talkId = viewModel.talkInfo.value?.talkId ?: return
        activity?.also {
            val fm = it.supportFragmentManager
            MultiGuestDebateInputFragment.show(fm, streamId, talkId)
        }
    }

    /**
     * A logged-out user gets the login popup instead. The poll screen opens only in DEBATE mode
     * with a poll present, and PollClick is posted just before it is shown.
     */
    private fun onClickVoteDebate() {
        Logger.debug(TAG, "onClickVoteDebate()")
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(context)
            return
        }

        if (this.getTalkType() == MultiAudioTalkType.DEBATE) {
            val debatePollInfoView = viewModel.talkInfo.value?.debatePollInfo
            if (debatePollInfoView != null) {
                EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.PollClick))
                MultiGuestDebateFragment.show(childFragmentManager,
                        debatePollInfoView,
                        viewModel.isStreamer.value == true,
                        false)
            }
        }
    }

    /**
     * Needs a talk ID; PollHistoryClick is posted before the history screen is requested.
     */
    private fun onClickHistoryDebate() {
        val streamId = viewModel.multiAudioId
        val talkId =  viewModel.talkInfo.value?.talkId ?: return
        Logger.debug(TAG, "onClickHistoryDebate() streamId:$streamId talkId:${talkId}")
        EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.PollHistoryClick))
        MultiGuestDebateHistoryFragment.showIfAbsent(childFragmentManager, streamId, talkId)
    }

    /**
     * Draws the slot, then handles playback for every slot except the viewer's own. An empty play
     * URL stops that slot's player. The host slot is never started here (playHost does that), and
     * a slot under status polling is left to SlotStatusManager's result.
     */
    private fun updateSlot(slotInfo: SlotInfoView) {
        val selfId = viewModel.selfUser.id
        val slotId = slotInfo.slotId
        val slotListView: MultiGuestSlotListView? = view!!.findViewById(AppR.id.slotListView)
        slotListView?.setSlotInfo(slotInfo)

        if (selfId != slotInfo.userView?.id) {
            val slotPlayer = getSlotPlayerBySlotId(slotId)
            val playUrl = slotInfo.rtmpPlayUrl
            if (playUrl.isNullOrEmpty()) {
                slotPlayer.stop()
            } else {
                if (slotPlayer.isHost().not()
                        && slotStatusManager.isRunning(slotId).not()) {
                    // Plays on a new URL or a stopped player; SlotPlayer.play itself also skips a
                    // repeated prepare of the same URL.
                    if (slotPlayer.playUrl != playUrl || slotPlayer.player.isPlaying().not()) {
                        slotPlayer.play(playUrl)
                    }
                }
            }
        }

        invitationManager.run {
            invitations.put(slotId, slotInfo.multiAudioInvitation)
            // The slot's invitation, possibly null, is stored under its slot ID on every update. A
            // timer is created only when none exists and removeExpiredInvitations() returns false;
            // onDestroyView cancels it, and the Timer(false) thread is not a daemon.
            if (timer == null && removeExpiredInvitations() == false) {
                // 만료 확인 타이머를 1초 간격으로 돌린다
                timer = Timer(false).apply {
                    schedule(this@run.ExpiryCheckTask(), 0L, 1000L)
                }
            }
        }
    }

    /**
     * The top guideline is pushed down by the status bar height so the slots start below it. The
     * subject text and the progress area open the vote screen just like the vote button. The
     * screen starts invisible until update() sees a stream ID.
     */
    private fun initView() {
        val guideline =
                view!!.findViewById<Guideline>(AppR.id.multiGuestTopGuide)
        val layoutParams = (guideline.layoutParams
                as ConstraintLayout.LayoutParams)
        layoutParams.guideBegin += DisplayUtil.getStatusBarHeight(context)
        guideline.layoutParams = layoutParams

        view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).setEventBus(uiEventBus)
        view!!.findViewById<MultiGuestDebateBSFlyingMessageView>(AppR.id.debateBsFlyingMessage).setEventBus(uiEventBus)

        view!!.findViewById<ImageView>(AppR.id.debateAddButton).setOnClickListener {
            onClickAddDebate()
        }
        view!!.findViewById<ImageView>(AppR.id.debateVoteButton).setOnClickListener {
            onClickVoteDebate()
        }
        view!!.findViewById<ImageView>(AppR.id.debateHistoryButton).setOnClickListener {
            onClickHistoryDebate()
        }
        view!!.findViewById<TextView>(AppR.id.debateSubject).setOnClickListener {
            onClickVoteDebate()
        }
        view!!.findViewById<ConstraintLayout>(AppR.id.debateProgressContainer).setOnClickListener {
            onClickVoteDebate()
        }
        setVisibility(View.INVISIBLE)
    }

    /**
     * Eight players, one per slot ID 1 to 8 in order, so players[0] is the host. Both lookups use
     * first(), which throws NoSuchElementException for a player not in this list or a slot ID
     * outside 1 to 8.
     */
    private lateinit var players: List<SlotPlayer>
    private fun getSlotPlayer(player: VideoPlayer): SlotPlayer {
        return players.first { it.player == player }
    }

    private fun getSlotPlayerBySlotId(slotId: Int): SlotPlayer {
        return players.first { it.slotId == slotId }
    }

    private fun initPlayers() {
        players = listOf(
                createPlayer(1), createPlayer(2),
                createPlayer(3), createPlayer(4),
                createPlayer(5), createPlayer(6),
                createPlayer(7), createPlayer(8))
    }

    /**
     * Buffer sizes for RTMP and HLS come from FeatureFlags. The service is bound here and unbound
     * in releaseAllPlayer. Callbacks go through the status-tracking wrapper, which delegates to
     * videoPlayerListener, and log lines are tagged with the slot ID.
     */
    private fun createPlayer(slotId: Int): SlotPlayer {
        val player = RemoteVideoPlayer(LineCastApp.getInstance(),
                LiveVideoPlayerService::class.java,
                true,
                FeatureFlags.rtmpMinBufferMs.value,
                FeatureFlags.rtmpMaxBufferMs.value,
                FeatureFlags.rtmpBufferForPlaybackMs.value,
                FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.value,
                FeatureFlags.hlsMinBufferMs.value,
                FeatureFlags.hlsMaxBufferMs.value,
                FeatureFlags.hlsBufferForPlaybackMs.value,
                FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.value)
        player.bindService()
        player.setArguments(PlayerLogBundleFactory.createLogArguments(context))
        player.setVideoPlayerListener(trackPlayerStatusVideoPlayerListener)
        player.setVideoPlayerLogger(object : VideoPlayerLogger {
            override fun log(category: String, msg: String) =
                    Logger.debug("SlotPlayer($slotId)", "$category $msg")
        })
        player.setUserAgent(UserAgentProvider.get())
        return SlotPlayer(player, slotId)
    }

    /**
     * Every callback maps the VideoPlayer back to its SlotPlayer. The five callbacks returning
     * Unit are deliberately ignored.
     */
    private val videoPlayerListener = object : VideoPlayerListener {
        override fun onFpsChanged(oldFps: Int, newFps: Int) = Unit
        override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) = Unit
        override fun onTracksSelected(targetBufferSize: Long, minBufferMs: Long, maxBufferMs: Long, bufferForPlaybackMs: Long, bufferForPlaybackAfterRebufferMs: Long) = Unit
        override fun onShouldContinueLoading(bufferedDurationMs: Long, bufferTimeState: String, targetBufferSizeReached: Boolean, isBuffering: Boolean) = Unit
        override fun onShouldStartPlayback(bufferedDurationMs: Long, rebuffering: Boolean, startPlayback: Boolean) = Unit

        // Playback starts as soon as preparation finishes; only the host's state is forwarded as a
        // HostPlayerEvent.
        override fun onPrepared(player: VideoPlayer) {
            val slotPlayer = getSlotPlayer(player)
            Logger.debug(TAG, "onPrepared(${slotPlayer.slotId})")
            player.start()
            slotPlayer.lastEvent = "onPrepared"
            if (slotPlayer.isHost()) {
                EventBus.getDefault().post(HostPlayerEvent(type = HostPlayerEvent.HostPlayerEventType.Prepered, player = player))
            }
        }
        // Buffering counts as silence: volume 0 is below either speaking threshold, so the slot's
        // speaking effect is reset.
        override fun onBuffering(player: VideoPlayer) {
            val slotPlayer = getSlotPlayer(player)
            Logger.debug(TAG, "onBuffering(${slotPlayer.slotId})")
            slotPlayer.isBuffering = true
            updateSlotVolume(slotPlayer.slotId, 0, false)
            slotPlayer.lastEvent = "onBuffering"
            if (slotPlayer.isHost()) {
                EventBus.getDefault().post(HostPlayerEvent(type = HostPlayerEvent.HostPlayerEventType.Buffering, player = player))
            }
        }
        override fun onPlaying(player: VideoPlayer, isAudioStarted: Boolean) {
            val slotPlayer = getSlotPlayer(player)
            slotPlayer.isBuffering = false
            Logger.debug(TAG, "onPlaying(${slotPlayer.slotId})")
            slotPlayer.lastEvent = "onPlaying"
            if (slotPlayer.isHost()) {
                EventBus.getDefault().post(HostPlayerEvent(type = HostPlayerEvent.HostPlayerEventType.Playing, player = player))
            }
        }

        // Error, IO error and completion are handled alike: the player is stopped, which also
        // clears prepareExecuted so a later play of the same URL prepares again, and the speaking
        // effect is reset. The host only reports a HostPlayerEvent.
        override fun onError(player: VideoPlayer, exception: Throwable) {
            val slotPlayer = getSlotPlayer(player)
            slotPlayer.isBuffering = false
            Logger.debug(TAG, "onError(${slotPlayer.slotId})")
            getSlotPlayer(player).stop()
            updateSlotVolume(slotPlayer.slotId, 0, false)
            slotPlayer.lastEvent = "onError"
            if (slotPlayer.isHost()) {
                EventBus.getDefault().post(HostPlayerEvent(type = HostPlayerEvent.HostPlayerEventType.Error, player = player))
            } else {
                // A guest slot with a multiAudioId is handed to SlotStatusManager, which plays it
                // again once the stream is ON_AIR or empties the slot once it is FINISHED; while
                // that polling runs, updateSlot does not restart the player.
                findSlotInfoViewBySlotId(slotPlayer.slotId)?.multiAudioId?.also { multiAudioId ->
                    slotStatusManager.startSlot(slotPlayer.slotId, multiAudioId)
                }
            }
        }
        override fun onIOError(player: VideoPlayer, reason: Int, message: String) {
            val slotPlayer = getSlotPlayer(player)
            slotPlayer.isBuffering = false
            Logger.debug(TAG, "onIOError(${slotPlayer.slotId})")
            getSlotPlayer(player).stop()
            updateSlotVolume(slotPlayer.slotId, 0, false)
            slotPlayer.lastEvent = "onIOError"
            if (slotPlayer.isHost()) {
                EventBus.getDefault().post(HostPlayerEvent(type = HostPlayerEvent.HostPlayerEventType.IOError, player = player))
            } else {
                findSlotInfoViewBySlotId(slotPlayer.slotId)?.multiAudioId?.also { multiAudioId ->
                    slotStatusManager.startSlot(slotPlayer.slotId, multiAudioId)
                }
            }
        }
        override fun onCompletion(player: VideoPlayer) {
            val slotPlayer = getSlotPlayer(player)
            slotPlayer.isBuffering = false
            Logger.debug(TAG, "onCompletion(${slotPlayer.slotId})")

            getSlotPlayer(player).stop()
            updateSlotVolume(slotPlayer.slotId, 0, false)
            slotPlayer.lastEvent = "onCompletion"
            if (slotPlayer.isHost()) {
                EventBus.getDefault().post(HostPlayerEvent(type = HostPlayerEvent.HostPlayerEventType.Completion, player = player))
            } else {
                findSlotInfoViewBySlotId(slotPlayer.slotId)?.multiAudioId?.also { multiAudioId ->
                    slotStatusManager.startSlot(slotPlayer.slotId, multiAudioId)
                }
            }
        }

        // Feeds remote volume into the speaking effect; recording is false because this is a
        // played stream, not the viewer's own.
        override fun onVolumeChanged(player: VideoPlayer, volume: Int) {
            val slotPlayer = getSlotPlayer(player)
            updateSlotVolume(slotPlayer.slotId, volume, false)
        }

        override fun onPaused(player: VideoPlayer) {
            val slotPlayer = getSlotPlayer(player)
            Logger.debug(TAG, "onPaused(${slotPlayer.slotId})")
        }

        override fun onPreparing(player: VideoPlayer) {
            val slotPlayer = getSlotPlayer(player)
            Logger.debug(TAG, "onPreparing(${slotPlayer.slotId})")
        }

        override fun onPlayerReady(player: VideoPlayer) {
            val slotPlayer = getSlotPlayer(player)
            Logger.debug(TAG, "onPlayerReady(${slotPlayer.slotId})")
        }
    }

    /**
     * Wrapper set on every player; it forwards callbacks to videoPlayerListener. Being a property
     * initializer, it exists before onCreate builds the players.
     */
    private val trackPlayerStatusVideoPlayerListener = StatusTrackingListener()
            .setDelegate(videoPlayerListener)

    /**
     * For each player: stop playback, detach the surface, remove the listener and logger so no
     * callback reaches this fragment afterwards, destroy it, and finally unbind the service bound
     * in createPlayer.
     */
    private fun releaseAllPlayer() {
        players.forEach {
            it.stop()
            val player = it.player
            player.clearSurface()
            player.setVideoPlayerListener(null)
            player.setVideoPlayerLogger(null)
            player.destroy()
            player.unbindService()
        }
    }

    /**
     * Suspended players refuse play() until resumePlay; the stop here also clears prepareExecuted.
     */
    fun suspendPlay() {
        players.forEach {
            it.isSuspended = true
            it.stop()
        }
    }

    /**
     * Only lifts the block; nothing plays again until updateSlot or playHost calls play().
     */
    fun resumePlay() {
        players.forEach {
            it.isSuspended = false
        }
    }

    /**
     * Polling is stopped first so a status result cannot restart a player that is being stopped;
     * the recorder is released last.
     */
    fun stopPlay() {
        slotStatusManager.stopAll()
        players.forEach {
            it.stop()
        }
        guestRecorder.release()
    }

    /**
     * Stops and suspends every player, forgets the level snapshot used by showSlotLevelUpIfNeed,
     * and returns the view model to an empty room. The players stay suspended until resumePlay.
     */
    fun reset() {
        stopPlay()
        suspendPlay()
        currentSlotInfos = null
        // Only the children of the scope's Job are cancelled, not the Job itself, so running
        // requests and effect coroutines stop while viewModelScope still accepts new launches.
        viewModel.run {
            (viewModelScope.coroutineContext[Job] as Job?)?.children?.forEach {
                it.cancel()
            }
            talkJob = null
            infoJob = null
            invitationJob = null
            multiAudioInfo.value = MultiAudioInfoView.createEmpty()
            talkInfo.value = null
            isOnAir.value = false
            isAdmin.value = false
            multiAudioId = ""
            hostUser.value = null
            joinType.value = null
        }
        view!!.findViewById<MultiGuestDebateBSFlyingMessageView>(AppR.id.debateBsFlyingMessage).reset()
        closeAllDialog(null)
    }

    /**
     * Passes the tag to PlayerDialogHelper together with childFragmentManager; null excludes
     * nothing.
     */
    fun closeAllDialog(excludedTag: String? = null) {
        PlayerDialogHelper.dismissDialogsExcept(childFragmentManager, excludedTag)
    }

    private lateinit var invitationManager: MultiGuestInvitationManager
    /**
     * On expiry the slot holding that invitation ID is emptied through setEmptySlot; an ID no slot
     * holds, or missing room info, changes nothing. slotInfos is asserted non-null here.
     */
    private fun initInvitationManager() {
        invitationManager = MultiGuestInvitationManager(object : MultiGuestInvitationManager.InvitationExpiryListener {
            override fun onInvitationExpired(multiAudioInvitationId: Long) {
                Logger.info("onExpiredInvitation multiAudioInvitationId=$multiAudioInvitationId")
                viewModel.multiAudioInfo.value?.also { multiAudioInfoView ->
                    val slotInfo = multiAudioInfoView.slotInfos!!.firstOrNull {
                        it.multiAudioInvitation?.multiAudioInvitationId == multiAudioInvitationId
                    }
                    if (slotInfo == null) return
                    setEmptySlot(slotInfo.slotId)
                }
            }
        })
    }

    /**
     * Bridge from uiEventBus to the default bus: the event is re-posted unchanged. With
     * greenrobot's default POSTING mode this runs on the thread that posted it.
     */
    @Subscribe
    fun onMultiGuestSlotViewEvent(event: MultiGuestSlotView.ViewEvent) {
        Logger.debug(TAG, "onMultiGuestSlotViewEvent event:$event")
        EventBus.getDefault().post(event)
    }

    /**
     * Same bridge for the best-speaker message view's events.
     */
    @Subscribe
    fun onMultiGuestDebateBSFlyingMessageViewEvent(event: MultiGuestDebateBSFlyingMessageView.ViewEvent) {
        Logger.debug(TAG, "onMultiGuestDebateBSFlyingMessageViewEvent event:$event")
        EventBus.getDefault().post(event)
    }

    /**
     * Throws for a slot ID outside 1 to 8, like getSlotPlayerBySlotId.
     */
    fun getPlayer(slotId: Int): VideoPlayer = getSlotPlayerBySlotId(slotId).player

    fun setAsStreamer(asStreamer: Boolean) {
        viewModel.isStreamer.value = asStreamer
    }

    fun setAsAdmin(asAdmin: Boolean) {
        viewModel.isAdmin.value = asAdmin
    }

    /**
     * The cast requires the argument to be a UserView; any other UserTinyView throws
     * ClassCastException.
     */
    fun setStreamer(streamer: UserTinyView) {
        viewModel.hostUser.value = streamer as UserView
    }

    /**
     * Sets the join type and also replaces the room info with a copy that carries it and has every
     * slot unlocked; the slot list is a new ArrayList, so the old value's list is not changed.
     */
    fun setJoinType(joinType: MultiAudioInfoView.JoinType) {
        viewModel.joinType.value = joinType
        viewModel.multiAudioInfo.value?.also {
            viewModel.multiAudioInfo.value = it.copy(joinType =  joinType,
                    slotInfos = ArrayList(it.slotInfos!!.map {
                        it.copy(lock = false)
                    }))
        }
    }

    /**
     * INVITE is the answer when no join type has been set yet.
     */
    fun getJoinType(): MultiAudioInfoView.JoinType {
        return viewModel.joinType.value ?: MultiAudioInfoView.JoinType.INVITE
    }

    fun setVisibility(visibility: Int) {
        view?.also {
            it.visibility = visibility
        }
    }

    fun isGuest(userId: String?): Boolean {
        // The host check is case-sensitive. With no host user and a null userId, null equals null,
        // so that call returns false at this point.
        val isHost = viewModel.hostUser.value?.id.equals(userId, ignoreCase = false)
        if (isHost) {
            return false
        }

        // A null userId never matches a slot, because only slots with a non-null user ID are
        // compared.
        return viewModel.multiAudioInfo.value?.slotInfos?.firstOrNull {
            val id = it.userView?.id
            id != null && id == userId
        } != null
    }

    fun updateInfo(streamId: String,
                   endAction: ((result: Result<ResultContainer<MultiAudioInfoView>>) -> Unit)? = null) {
        // The typed callback is cast to the Result<Any> form that TalkIdResolver takes; generics
        // are erased, so the cast itself cannot fail at run time.
        viewModel.fetchMultiAudioInfo(streamId, TalkIdResolver(this, @Suppress("UNCHECKED_CAST") (endAction as ((Result<Any>) -> Unit)?), streamId))
    }

    /**
     * Polling for the slot is stopped first so a late status result cannot restart its player. The
     * slot is emptied before the best speaker check, so the user who left no longer counts as
     * holding a slot.
     */
    fun setEmptySlot(slotId: Int) {
        slotStatusManager.stopSlot(slotId)
        updateSlotInfo(SlotInfoView.createEmpty(slotId))
        removeBestSpeakerIfNeed()
    }

    /**
     * Clears the poll's best speaker only when that user holds no slot; without a poll or a best
     * speaker nothing happens.
     */
    private fun removeBestSpeakerIfNeed() {
        val debatePollInfo = viewModel
                .talkInfo
                .value
                ?.debatePollInfo ?: return
        debatePollInfo
                .bestSpeakerId
                ?.also { bestSpeakerId ->
                    if (getSlotInfo(bestSpeakerId) == null) {
                        updateDebatePollInfo(debatePollInfo.copy(bestSpeakerId = null),
                                fromClosePoll = false)
                    }
                }
    }

    fun setInvitedSlot(slotId: Int, multiAudioInvitationView: MultiAudioInvitationView?) {
        updateSlotInfo(SlotInfoView.create(slotId, multiAudioInvitationView))
    }

    fun setInvitedSlot(invitationData: SendMultiAudioInvitationData) {
        updateSlotInfo(SlotInfoView.create(invitationData))
    }

    fun setJoinedSlot(joinData: JoinMultiAudioData) {
        updateSlotInfo(SlotInfoView.create(joinData))
    }

    private fun updateSlotInfo(newSlotInfoView: SlotInfoView) {
        // data update
        viewModel.multiAudioInfo.value?.also {
            // Slot IDs start at 1, so slot 3 goes to index 2. The entry is replaced inside the
            // list of the current value and the same object is stored again. A slot ID beyond the
            // list, such as 9 in an eight-slot list, skips this data step, but the slot view below
            // is still updated.
            val slotInfos = it.slotInfos!!
            val slotIndex = newSlotInfoView.slotId - 1
            if (slotInfos.size > slotIndex) {
                slotInfos.removeAt(slotIndex)
                slotInfos.add(slotIndex, newSlotInfoView)
                viewModel.setMultiAudioInfo(it)
            }
        }

        // ui update
        updateSlot(newSlotInfoView)
        // Listeners get the view model's own list, not a copy, so later changes through
        // updateSlotInfo show in it too.
        getSlotInfos()?.also {
            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.Updated,
                    slotInfos = it))
        }
    }

    /**
     * Returns the live list held by the view model; callers see and share its later changes.
     */
    fun getSlotInfos(): ArrayList<SlotInfoView>? {
        return viewModel.multiAudioInfo.value?.slotInfos
    }

    fun debateStartEvent() {
        EventBus.getDefault().post(BroadCastingMainActivity2.DEBATE_START_EVENT)
    }

    /**
     * Optimistic: the flipped lock is shown before the request is sent. Example: an unlocked slot
     * is shown locked at once; if the server refuses, the original slot info is restored and an
     * error toast appears.
     */
    fun toggleLockState(streamId: String, slotInfoView: SlotInfoView) {
        val after = !slotInfoView.lock
        val updated = slotInfoView.copy(lock = after)
        updateSlotInfo(updated)
        val request = MultiAudioSlotRequest(updated.slotId, streamId)
        viewModel.viewModelScope.launch(block = MultiAudioSlotUpdateCoroutine(after, request) {
            if (!it.isSuccess) {
                updateSlotInfo(slotInfoView)
                it.exceptionOrNull()?.also {
                    UiUtil.showToastResource(ErrorMapper.messageForError(it))
                }
            }
        })
    }

    /**
     * Null lock or mute in the new data keeps the slot's current value; a slot ID not in the room
     * info is ignored.
     */
    fun updateSlotMode(newSlotInfo: ChangeMultiAudioSlotModeData.SlotInfo) {
        findSlotInfoViewBySlotId(newSlotInfo.slotId)?.also { old ->
            updateSlotInfo(
                    old.copy(lock = newSlotInfo.lock ?: old.lock,
                            mute = newSlotInfo.mute ?: old.mute)
            )
        }
    }

    /**
     * Thresholds give hysteresis: a slot already speaking keeps its effect until volume drops
     * below 10, while a silent slot needs 15 to start. Example: volume 12 keeps a speaking slot
     * speaking but resets a silent one.
     */
    fun updateSlotVolume(slotId: Int, volume: Int, recording: Boolean) {
        val speaker = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).slots.firstOrNull {
            it.slotId == slotId
        }
        val threshold = if (speaker?.isSpeaking() == true) 10 else 15
        if (volume < threshold) {
            view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                    .resetSlot(slotId)
            return
        }

        val slotListView = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
        val viewModelScope = viewModel.viewModelScope
        val speakingSlot = slotListView.slots.firstOrNull {
            it.slotId == slotId
        }

        speakingSlot?.also { slotView ->
            val talkType = slotView.slotState.talkInfo?.talkType
            // The effect file depends on the talk type and on the option this speaker voted for,
            // so a new vote during a debate changes the effect.
            val option = slotView.slotState.slotInfo.slotPlayInfo?.selectedIndex
            val assets = MultiGuestSlotView.getSpeakingSoundPath(talkType, option)
            // Same file while speaking means nothing to do; a different file cancels the old
            // effect and starts the new one.
            if (slotView.isSpeaking()) {
                if (slotView.speakingAssets == assets) {
                    return
                }
                Logger.debug("MultiGuestSlotView", "speakingAssets != assets")
                slotView.speakJob?.cancel()
            }
            slotView.speakingAssets = assets
            Logger.debug("MultiGuestSlotView", "startSpeaking(${slotView.slotId}) - volumn:${volume} recording:${recording} assets:$assets")
            slotView.findViewById<ImageView>(AppR.id.speakImage).visibility = View.VISIBLE
            slotView.speakJob = viewModelScope.launch(block = SpeakEffectCoroutine(slotView, assets))
        }
    }

    /**
     * Needs an occupied slot with a multiAudioId, otherwise nothing is sent. The muted state is
     * stored and the callback runs only after the server accepts; a failure shows a mapped error
     * toast.
     */
    fun mute(slotId: Int, callback: Runnable? = null) {
        val slotInfoView = findSlotInfoViewBySlotId(slotId) ?: return
        val multiAudioId = slotInfoView.multiAudioId ?: return
        val request = MultiAudioIdRequest(multiAudioId)
        viewModel.viewModelScope.launch(block = MultiAudioIdSendCoroutine(request) {
            if (it.isSuccess) {
                updateSlotInfo(slotInfoView.copy(mute = true))
                callback?.run()
            } else {
                it.exceptionOrNull()?.also {
                    UiUtil.showToastResource(ErrorMapper.messageForError(it))
                }
            }
        })
    }

    /**
     * Mirror of mute(): on success the slot is stored unmuted and the callback runs.
     */
    fun unmute(slotId: Int, callback: Runnable? = null) {
        val slotInfoView = findSlotInfoViewBySlotId(slotId) ?: return
        val multiAudioId = slotInfoView.multiAudioId ?: return
        val request = MultiAudioIdRequest(multiAudioId)
        viewModel.viewModelScope.launch(block = MultiAudioIdRunner(request) {
            if (it.isSuccess) {
                updateSlotInfo(slotInfoView.copy(mute = false))
                callback?.run()
            } else {
                it.exceptionOrNull()?.also {
                    UiUtil.showToastResource(ErrorMapper.messageForError(it))
                }
            }
        })
    }

    /**
     * Finds the slot held by that user; a missing slot, ID or room info sends nothing. The result
     * goes to EmptySlotHandler, which is given the slot and this fragment.
     */
    fun kickout(userId: String) {
        viewModel.multiAudioInfo.value?.also {
            val slotInfoView = it.slotInfos!!.firstOrNull {
                it.userView?.id == userId
            } ?: return
            val multiAudioId = slotInfoView.multiAudioId ?: return
            viewModel.viewModelScope.launch(block = MultiGuestIdRequestCoroutine(multiAudioId,
                    EmptySlotHandler(slotInfoView, this@MultiGuestFragment)))
        }
    }

    /**
     * Both microphone and storage permission are required; without them the call goes to
     * requestJoin. While recording, a second join is ignored, and a new slot request is launched
     * only when the view model holds no invitationJob.
     */
    fun join(slotId: Int, streamId: String) {
        if (PermissionUtils.hasSelfPermissions(context, Manifest.permission.RECORD_AUDIO) &&
                PermissionUtils.hasSelfPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (guestRecorder.isRecording) {
                return
            }

            val multiAudioSlotRequest = MultiAudioSlotRequest(slotId, streamId)
            if (viewModel.invitationJob == null) {
                viewModel.invitationJob = viewModel.viewModelScope.launch(block = MultiGuestSlotRequestCoroutine(viewModel, multiAudioSlotRequest) {
                    if (it.isSuccess) {
                        // A response without urlInfo starts no recording and shows nothing.
                        val response = it.getOrNull()?.result
                        response?.urlInfo?.also { urlInfo ->
                            this@MultiGuestFragment.startGuestRecording(slotId, urlInfo)
                        }
                    } else {
                        // Error text: ApiError and ApiError2 use their own message, anything else
                        // a mapped string resource; a null message shows no toast.
                        val error = it.exceptionOrNull()
                        if (error != null) {
                            val message = when (error) {
                                is ApiError -> error.message
                                is ApiError2 -> error.message
                                else -> getString(ErrorMapper.messageForError(error))
                            }
                            if (message != null) {
                                UiUtil.showToast(message)
                            }
                        }
                    }
                })
            }
        } else {
            requestJoin(this, slotId, streamId)
        }
    }

    /**
     * One message per missing permission, so with both missing two dialogs are shown.
     */
    fun onPermissionDenied() {
        if (PermissionUtils.hasSelfPermissions(context, Manifest.permission.RECORD_AUDIO).not()) {
            DialogHelper.showMessage(context, getString(R.string.info_error_microphone_off_android))
        }
        if (PermissionUtils.hasSelfPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE).not()) {
            DialogHelper.showMessage(context, getString(R.string.info_error_photo_off_android))
        }
    }

    /**
     * Passes the result to the top-level onRequestPermissionsResult helper with this fragment; the
     * lint suppression covers that call.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Finds the viewer's slot by slotPlayInfo.user, as update() does; with no such slot or no
     * multiAudioId nothing is ended.
     */
    fun leave() {
        viewModel.multiAudioInfo.value?.also {
            val slotInfoView = it.slotInfos!!.firstOrNull {
                it.slotPlayInfo?.user?.id == viewModel.selfUser.id
            } ?: return
            val multiAudioId = slotInfoView.multiAudioId ?: return
            viewModel.endMultiAudio(multiAudioId, StopRecordingHandler(slotInfoView, this))
        }
    }

    /**
     * Matches on userView; a null userId or a slot without user ID never matches.
     */
    fun getSlotInfo(userId: String?): SlotInfoView? {
        val slot = viewModel.multiAudioInfo.value?.slotInfos?.firstOrNull {
            val id = it.userView?.id
            id != null && id == userId
        }
        return slot
    }

    /**
     * No slot for the user means nothing happens; otherwise the effect is started in
     * viewModelScope or the slot is cleared.
     */
    fun setGiftReceivingVisible(userId: String?, visible: Boolean) {
        val slot = getSlotInfo(userId)
        Logger.debug(TAG, "setGiftReceiving userId:$userId userName:${slot?.userView?.name} slotId:${slot?.slotId}")

        if (slot != null) {
            if (visible) {
                view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                        .startGiftReceiving2(slot.slotId, viewModel.viewModelScope)
            } else {
                view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                        .clearSlot(slot.slotId)
            }
        }
    }

    /**
     * On success the finished poll count is logged as a tracking event and the new talk info is
     * applied with animation. On failure an ApiError's own message is shown, anything else is
     * mapped to a string resource.
     */
    fun changeTalkType(request: MultiAudioTalkRequest) {
        viewModel.requestTalk(request) {
            if (it.isSuccess) {
                it.getOrNull()?.result?.also {
                    LineCastApp.getEventTracker().logActionWithTarget("Debate_AudioPanel_End", "PollCount", it.finishedPollCount.toString())
                    setTalkInfoView(it)
                }
            } else {
                it.exceptionOrNull()?.also {
                    val message = when(it) {
                        is ApiError -> it.message
                        else -> getString(ErrorMapper.messageForError(it))
                    }

                    if (message != null) {
                        UiUtil.showToast(message)
                    }
                }
            }
        }
    }

    /**
     * The slot is emptied and the callback runs only after the server accepts the cancellation.
     */
    fun cancelInvitation(request: MultiAudioInvitationIdListRequest,
                         slotId: Int,
                         callback: (() -> Unit)? = null) {
        viewModel.cancelInvitations(request) {
            if (it.isSuccess) {
                setEmptySlot(slotId)
                callback?.invoke()
            } else {
                it.exceptionOrNull()?.also {
                    UiUtil.showToastResource(ErrorMapper.messageForError(it))
                }
            }
        }
    }

    /**
     * Full means no slot without a user, host slot included. With no room info nothing is found,
     * so it returns true.
     */
    fun isGuestFull(): Boolean {
        val emptySlot = viewModel.multiAudioInfo.value?.slotInfos?.find { it.userView == null }
        return emptySlot == null
    }

    /**
     * Counts slots that have a user and are on air; fewer than 2 means only the host or nobody.
     * With no room info the count is 0 and it returns true.
     */
    fun isOnlyHost(): Boolean {
        val count = viewModel.multiAudioInfo.value?.slotInfos?.filter { it.userView != null && it.isOnAir() }?.count() ?: 0

        return count < 2
    }

    /**
     * x and y are screen coordinates, compared with each visible slot's on-screen rectangle.
     */
    fun hasItemOnPosition(x: Int, y: Int): Boolean {
        return view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                .slots
                .filter {
                    it.visibility == View.VISIBLE
                }
                .any {
                    val r = Rect()
                    it.getGlobalVisibleRect(r)
                    r.contains(x, y)
                }
    }

    /**
     * The host URL comes from the first slot info. Nothing happens when it is empty or the host
     * already plays, and a suspended player ignores the call.
     */
    fun playHost() {
        val hostPlayer = players[0]
        val isPlaying = hostPlayer.player.isPlaying()
        val broadcastingUrl = viewModel.multiAudioInfo.value?.slotInfos?.firstOrNull()?.rtmpPlayUrl ?: ""
        Logger.debug(TAG, "playHost: $broadcastingUrl playing:$isPlaying")
        if (broadcastingUrl.isNotEmpty() && isPlaying.not()) {
            hostPlayer.play(broadcastingUrl)
        }
    }

    fun stopHost() {
        val hostPlayer = players[0]
        val isPlaying = hostPlayer.player.isPlaying()
        Logger.debug(TAG, "stopHost: ${hostPlayer.playUrl} playing:$isPlaying")
        hostPlayer.stop()
    }

    fun isHostPlaying(): Boolean {
        return players[0].player.isPlaying()
    }

    fun isHostBuffering(): Boolean {
        return players[0].isBuffering
    }

    /**
     * True while the viewer's own guest recording runs.
     */
    fun isBroadcastingOnAir(): Boolean = guestRecorder.isRecording


    // recorder
    private val guestRecorder = MultiGuestRecordingController()
    /**
     * Reports from the guest recorder: a ready stream key leads to a status check, and recorder
     * volume drives the viewer's own speaking effect with recording true.
     */
    private val guestRecorderEventListener = object : MultiGuestRecordingController.Listener {
        override fun onStreamKeyReady(slotId: Int, streamKey: String) {
            checkSlotStatusBeforeResume(slotId, streamKey)
        }

        override fun onSlotStateChanged(slotId: Int, volume: Int) {
            updateSlotVolume(slotId, volume, true)
        }
    }

    /**
     * Polls stream status for slots whose player failed or completed, started from
     * videoPlayerListener and stopped per slot or all at once.
     */
    private val slotStatusManager = SlotStatusManager()
    private val sloStatusEventListener = object : SlotStatusManager.Listener {
        // A failed check changes nothing here. ON_AIR stops polling and replays the slot's last
        // URL; stop() cleared prepareExecuted earlier, so the same URL is prepared again. FINISHED
        // stops polling and empties the slot; any other status leaves polling running.
        override fun onSlotStatusChecked(slotId: Int, slotStatus: SlotStatusView?, error: Throwable?) {
            if (error == null) {
                val status = slotStatus?.status
                if (status == StreamStatus.ON_AIR) {
                    slotStatusManager.stopSlot(slotId)
                    val slotPlayer = getSlotPlayerBySlotId(slotId)
                    slotPlayer.play(slotPlayer.playUrl)
                    return
                }
                if (status == StreamStatus.FINISHED) {
                    slotStatusManager.stopSlot(slotId)
                    setEmptySlot(slotId)
                }
            }
        }
    }

    /**
     * Nothing happens when the fragment has no activity. An existing recorder is reused; otherwise
     * one is created in audio-only mode with the controller's callback.
     */
    fun startGuestRecording(slotId: Int, streamingUrlInfo: StreamingUrlInfo) {
        activity?.also { activity ->
            var recorder = guestRecorder.recorder
            if (recorder == null) {
                recorder = RecorderManager()
                recorder.reinitForAudioOnlyMode(activity, guestRecorder.recorderCallback)
                guestRecorder.recorder = recorder
            }

            // Slot and URL are stored before broadcasting starts, because resumeGuestStream reuses
            // streamingUrlInfo to restart the same stream.
            guestRecorder.slotId = slotId
            guestRecorder.streamingUrlInfo = streamingUrlInfo
            recorder.startBroadcasting(streamingUrlInfo, true)
            view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).setAsGuest(true)
            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.GuestRecorderStarted,
                    yukiLiveService = guestRecorder.recorder?.service))

            LiveCommon.setVideoFullscreen(true)
            // The new broadcast takes over the slot's current mute state.
            view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).findSlotInfo(slotId)?.also {
                guestRecorder.setMuted(it.isMuted)
            }
        }
    }

    /**
     * The slot is emptied only when it still belongs to the viewer, so a slot that has meanwhile
     * passed to someone else is kept.
     */
    fun stopGuestRecording(slotId: Int) {
        guestRecorder.release()
        view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).setAsGuest(false)

        val slotInfoView = findSlotInfoViewBySlotId(slotId)
        if (slotInfoView?.userView?.id == viewModel.selfUser.id) {
            setEmptySlot(slotId)
        }
        EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.FragmentEventType.GuestRecorderStopped))
        LiveCommon.setVideoFullscreen(false)
    }

    /**
     * Same status check as resumeGuestStreamIfNeed, but any status other than FINISHED, a failed
     * fetch included, asks the user instead of resuming.
     */
    private fun checkSlotStatusBeforeResume(slotId: Int, streamKey: String) {
        viewModel.fetchSlotStatus(streamKey) {
            val slotStatus = it.getOrNull()?.result
            if (slotStatus?.status == StreamStatus.FINISHED) {
                stopGuestRecording(slotId)
            } else {
                askAndResume(slotId, streamKey)
            }
        }
    }

    /**
     * With the same stream key, broadcasting restarts on the stored URL, if both recorder and URL
     * exist, and the slot's mute state is applied again. Any other key makes a fresh join for that
     * slot in the current room.
     */
    private fun resumeGuestStream(slotId: Int, streamKey: String) {
        if (guestRecorder.streamKey == streamKey) {
            guestRecorder.recorder?.also { recorder ->
                guestRecorder.streamingUrlInfo?.also {
                    recorder.startBroadcasting(it, true)
                }
            }
            view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).findSlotInfo(slotId)?.also {
                guestRecorder.setMuted(it.isMuted)
            }
        } else {
            join(slotId, viewModel.multiAudioId)
        }
    }

    /**
     * At most one resume question at a time; the field is cleared when the dialog is dismissed.
     */
    private var resumeDialog: Dialog? = null
    private fun askAndResume(slotId: Int, streamKey: String) {
        Logger.debug(TAG, "askAndResume isResumed:$isResumed resumeDialog:${resumeDialog != null}")

        // Asking only while the fragment is resumed; otherwise onResume checks again later through
        // resumeGuestStreamIfNeed.
        if (isResumed.not()) {
            return
        }

        if (resumeDialog != null) {
            return
        }

        resumeDialog = DialogHelper.showDialog(context,
                getString(R.string.liveglobal_gueststreampausepopup_desc_resumestream),
                object : DialogAction(R.string.recording_suspend_resume) {
                    override fun run() {
                        resumeGuestStream(slotId, streamKey)
                    }
                },
                object : DialogAction(R.string.recording_suspend_end) {
                    override fun run() {
                        // Ending the stream frees the slot only after the server accepts; on
                        // failure the recording state stays as it was.
                        viewModel.endMultiAudio(streamKey) {
                            if (it.isSuccess) {
                                stopGuestRecording(slotId)
                            }
                        }
                    }
                }).apply {
            setOnDismissListener {
                resumeDialog = null
            }
        }
    }

    /**
     * Muting is applied to the recorder in every case. Unmuting needs both sides clear: the
     * viewer's own unmute is ignored while the host has the slot muted, and the host's unmute is
     * ignored while the viewer has muted themself. Returns false when the viewer's slot is not in
     * the room info; otherwise the slot view's combined muted state.
     */
    fun setMuteMultiAudioGuest(mute: Boolean, selfAction: Boolean): Boolean {
        val slotId = guestRecorder.slotId
        val slotInfoView = findSlotInfoViewBySlotId(slotId) ?: return false

        if (mute) {
            guestRecorder.setMuted(mute)
        } else {
            val slotInfo = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).findSlotInfo(slotId)
            val selfMuted = slotInfo?.selfMuted ?: false
            if (selfAction) {
                if (slotInfoView.mute.not()) {
                    guestRecorder.setMuted(mute)
                }
            } else {
                if (selfMuted.not()) {
                    guestRecorder.setMuted(mute)
                }
            }
        }

        // A self action changes only the slot view's own-mute flag; a host action is stored in the
        // slot info.
        if (selfAction) {
            setSelfMuted(slotId, mute)
        } else if (slotInfoView.mute != mute) {
            // Only a change is stored: update() calls this from the room's observer, and storing the
            // same state again would notify that observer again, without end.
            val guestSlotInfoView = slotInfoView.copy(mute = mute)
            updateSlotInfo(guestSlotInfoView)
        }
        return view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView).findSlotInfo(slotId)?.isMuted ?: false
    }

    /**
     * The streamer always sits in slot 1.
     */
    fun setMuteStreamer(selfMuted: Boolean) {
        setSelfMuted(1, selfMuted)
    }

    private fun setSelfMuted(slotId: Int, selfMuted: Boolean) {
        view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                .slots
                .firstOrNull {
                    it.slotId == slotId
                }?.also { it.setSelfMuted(selfMuted) }
    }

    /**
     * New ruby counts are matched to slots by position, so lists of different length are ignored
     * entirely. Only rubyCount changes; a slot without slotPlayInfo stays without.
     */
    fun updateSlotInfos(slotInfos: ArrayList<SlotInfoTinyView>) {
        val currentSlotInfos = viewModel.multiAudioInfo.value?.slotInfos ?: return
        if (currentSlotInfos.size != slotInfos.size) {
            return
        }

        viewModel.multiAudioInfo.value?.also {
            var i = 0
            val updatedSlotInfos = ArrayList(it.slotInfos!!.map {
                val newSlotInfo = slotInfos[i++]
                it.copy(
                        slotPlayInfo = it.slotPlayInfo?.copy(rubyCount = newSlotInfo.rubyCount)
                )
            })

            viewModel.multiAudioInfo.value = it.copy(slotInfos = updatedSlotInfos)
        }

        showSlotLevelUpIfNeed(slotInfos)
    }

    /**
     * Adds to the current ruby count of the user's slot; an unknown user or a slot without
     * slotPlayInfo is ignored.
     */
    fun increaseSlotRubyCount(userId: String?, increasingRubyCount: Int) {
        val slot = getSlotInfo(userId) ?: return
        val slotPlayInfo = slot.slotPlayInfo ?: return
        updateSlotInfo(slot.copy(slotPlayInfo = slotPlayInfo.copy(rubyCount = slotPlayInfo.rubyCount + increasingRubyCount)))
    }

    /**
     * Previous slot snapshot used to spot level changes; null until the first call, and reset()
     * clears it.
     */
    private var currentSlotInfos: List<SlotInfoTinyView>? = null
    /**
     * The first call only records a snapshot. Later calls compare by position, skipping the host
     * at index 0: the same streamer, both levels non-zero, a differing level and not CELEB.
     * Example: index 2 goes from level 5 to 6 for the same streamer, so a toast shows that slot's
     * user name.
     */
    private fun showSlotLevelUpIfNeed(slotInfos: List<SlotInfoTinyView>) {
        currentSlotInfos?.also { currentInfos ->
            val levelUpInfoViews = slotInfos.filterIndexed { index, newSlotInfo ->
                index != 0
                        && currentInfos.size > index &&
                        currentInfos[index].streamerId == newSlotInfo.streamerId  &&
                        currentInfos[index].streamerLevel != 0 &&
                        newSlotInfo.streamerLevel != 0 &&
                        currentInfos[index].streamerLevel != newSlotInfo.streamerLevel &&
                        newSlotInfo.streamerType != StreamerType.CELEB
            }

            levelUpInfoViews.forEach {
                val streamerLevel = it.streamerLevel
                findSlotInfoViewBySlotId(it.slotId)?.userView?.name?.also {
                    LevelUpManager.toastStreamerLevelUp2(activity, streamerLevel, it)
                }
            }
        }

        currentSlotInfos = slotInfos
    }

    private fun setDefaultBackgroundType(backgroundType: MultiAudioBackgroundType) {
        view!!.findViewById<ImageView>(AppR.id.multiGuestBackground).setImageResource(backgroundType.resId)
    }

    fun getMultiAudioInfoView(): MultiAudioInfoView? = viewModel.multiAudioInfo.value

    fun showSlotStatusForDebug(slotId: Int,
                               extraInfo: String) {
        val slotInfo = view!!.findViewById<MultiGuestSlotListView>(AppR.id.slotListView)
                .findSlotInfo(slotId) ?: return

        // Chooses the report: empty slot, the streamer's own slot 1, the viewer's own guest slot
        // (both with recorder state), the host being played, or a guest being played, which also
        // shows whether status polling runs.
        val simpleSlotDescription = if (slotInfo.slotInfo.isEmpty()) {
                "Empty \n-Slot(${simpleSlotInfo(slotInfo)})"
            } else if (viewModel.isStreamer.value == true && slotId == 1) {
                "Recording(host) \n-Slot(${simpleSlotInfo(slotInfo)})\n${DebugState.getInstance().buildReport()}"
            } else if (viewModel.selfUser.id == slotInfo.slotInfo.userView?.id) {
                "Recording(guest) \n-Slot(${simpleSlotInfo(slotInfo)})\n${DebugState.getInstance().buildReport()}"
            } else if (slotId == 1) {
                "Playing \n-Slot(${simpleSlotInfo(slotInfo)})\n${getSlotPlayerBySlotId(slotId).statusText()}"
            } else {
                "Playing \n-Slot(${simpleSlotInfo(slotInfo)})\n${getSlotPlayerBySlotId(slotId).statusText()}\n-GetSlotStatusRunning:${slotStatusManager.isRunning(slotId)}"
            }
        DialogHelper.showMessage(context, "$simpleSlotDescription\n$extraInfo")
    }

    private fun simpleSlotInfo(slot: MultiGuestSlotView.SlotInfo): String= "slotId:${slot.slotId} selfMuted:${slot.selfMuted} muted:${slot.slotInfo.mute} lock:${slot.slotInfo.lock}"

    /**
     * Wraps one slot's player. playUrl stays empty until the first play(). prepareExecuted is set
     * once a prepare was issued for the current URL and cleared by stop() or a URL change, so
     * repeated play calls do not prepare the same stream again.
     */
    internal class SlotPlayer private constructor(val player: RemoteVideoPlayer,
                                                  val slotId: Int,
                                                  var playUrl: String) {
        var isBuffering = false
        var isSuspended = false
        private var prepareExecuted = false
        var lastEvent = ""

        constructor(player: RemoteVideoPlayer, slotId: Int) : this(player, slotId, "")

        /**
         * Slot 1 is the host slot everywhere in this screen.
         */
        fun isHost(): Boolean = slotId == 1

        /**
         * Releases the player in every case; the log line is written only when it was playing.
         */
        fun stop() {
            if (player.isPlaying) {
                log("stop:$playUrl")
            }
            player.release()
            prepareExecuted = false
            isBuffering = false
        }

        /**
         * Example: play(A) prepares A; play(A) again returns because prepareExecuted is set;
         * play(B) clears the flag, stops a playing player and prepares B. A suspended player
         * returns before any of this.
         */
        fun play(url: String) {
            if (isSuspended) {
                log("play:$url suspended:$isSuspended")
                return
            }
            if (this.playUrl != url) {
                prepareExecuted = false
            }
            log("play:$url prepareExecuted:$prepareExecuted isPlaying:${player.isPlaying}")
            if (prepareExecuted) {
                return
            }
            if (player.isPlaying) {
                stop()
            }
            prepareExecuted = true
            isBuffering = false
            this.playUrl = url
            player.prepareWithContentType(
                    Uri.parse(url),
                    when {
                        url.startsWith("rtmp") -> ContentType.RTMP
                        url.startsWith("file://") -> ContentType.MP4
                        else -> ContentType.HLS
                    })
        }

        private fun log(msg: String) = Logger.debug("SlotPlayer($slotId)", msg)

        /**
         * Text block for showSlotStatusForDebug.
         */
        fun statusText(): String {
            return "-PlayUrl:$playUrl\n-YukiChannel:${player.yukiPlayerChannelId}\n-Playing:${player.isPlaying} (buffering:$isBuffering)\n-LastEvent: $lastEvent"
        }
    }

    enum class GuestJoinState {
        Joined,
        Leaved
    }
}
