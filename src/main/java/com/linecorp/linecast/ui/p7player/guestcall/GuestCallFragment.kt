/*
 * Hosts the guest side of a call: it publishes the local camera through a live service and shows
 * the other participants' streams in a pool of slot views. onCreateView inflates the layout and
 * builds the live and camera-effect services. It also wires pinch-zoom and tap/fling gestures,
 * which are republished as GuestCallEvent on the EventBus. Sending and receiving wait for the
 * camera: the first onCameraReady receives the players, starts the outgoing stream paused and
 * resumes it when a countdown ends. Later refreshes go updateCollabo → resumeProcess, which
 * refetches play info and reconciles the slots. Callbacks that touch views or the pool post their
 * work to a main-looper handler, and onDestroyView releases the services.
 */
package com.linecorp.linecast.ui.p7player.guestcall

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import butterknife.Bind
import butterknife.ButterKnife

import com.linecorp.andromeda.render.view.RenderTextureView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView
import com.linecorp.linecast.apiclient.p7model.PlayInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamingQuality
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.apiclient.p7model.extension.convert
import com.linecorp.linecast.apiservice.GuestStreamService
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7creator.common.StreamQuality
import com.linecorp.linecast.p7creator.filtersticker.FilterType
import com.linecorp.linecast.p7creator.pk.ActivityStateChecker
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView
import com.linecorp.linecast.p7creator.ui.animation.RecordingCountAnimation
import com.linecorp.linecast.prototype.VoiceEffectListFragment
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.p7player.PlayerFragment
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent
import com.linecorp.linecast.widget.FrameAnimationView
import com.linecorp.linecast.yuki.FaceTriggerDispatcher
import com.linecorp.linecast.yuki.debugging.debug.DebugPreferences
import com.linecorp.linecast.yuki.debugging.debug.DebugState
import com.linecorp.linecast.yuki.debugging.debug.DebugStatusInfoView2
import com.linecorp.live.R
import com.linecorp.yuki.andromeda.video.filter.FilterScene
import com.linecorp.yuki.base.android.DebugLog
import com.linecorp.yuki.base.android.YukiDebugService
import com.linecorp.yuki.camera.effect.android.CameraEffectListener
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService
import com.linecorp.yuki.camera.effect.android.config.CameraSettings
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController
import com.linecorp.yuki.camera.effect.android.preview.ContentVideoFilter
import com.linecorp.yuki.camera.effect.android.model.EffectConfig
import com.linecorp.yuki.camera.effect.android.model.EffectItem
import com.linecorp.yuki.camera.effect.android.model.EffectOptions
import com.linecorp.yuki.camera.effect.android.model.MakeupItem
import com.linecorp.yuki.camera.effect.android.model.StickerItem
import com.linecorp.yuki.content.android.ContentService
import com.linecorp.yuki.content.android.common.Dimensions
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType
import com.linecorp.yuki.content.android.util.DeviceInfo
import com.linecorp.yuki.effect.android.YukiEffectService
import com.linecorp.yuki.live.android.YukiLiveConstants
import com.linecorp.yuki.live.android.YukiLiveCore
import com.linecorp.yuki.live.android.YukiLiveService
import com.linecorp.yuki.live.android.YukiLiveServiceFactory
import com.linecorp.yuki.live.android.model.AspectRatio
import com.linecorp.yuki.live.android.model.BroadcastInfo
import com.linecorp.yuki.live.android.model.ChannelParam
import com.linecorp.yuki.live.android.model.DebugParam
import com.linecorp.yuki.live.android.model.EncoderPreset
import com.linecorp.yuki.live.android.model.LiveParam
import com.linecorp.yuki.sensetime.model.SkipFramePolicy
import org.greenrobot.eventbus.EventBus

import java.nio.ByteBuffer
import java.util.ArrayList

/**
 * Implements several listener interfaces so that the live service, the camera effect service and
 * the face trigger dispatcher all report back to this one object; many of those callbacks have
 * empty bodies.
 */
class GuestCallFragment : P7BaseFragment(), FaceTriggerDispatcher.OnFaceTriggerListener, DebugStatusInfoView2.DebugInfoProvider,
        CameraEffectListener, YukiLiveCore.YukiLiveEventListener, YukiLiveService.YukiLiveCollaboEventListener {

    /**
     * Preset for the outgoing guest stream. createLiveParam first sets it from
     * StreamQuality.COLLABO, then initYuki may replace it with the server quality or the debug
     * preferences. The encoderPreset getter reads it with !!.
     */
    private var collaboEncoderPreset: EncoderPreset? = null
    /**
     * Read from the arguments in onCreateView before initYuki runs, and replaced by every
     * successful fetch in resumeProcess. Its recorder gives the sending URL and view mode; its
     * playerList gives the streams to receive.
     */
    private lateinit var guestStreamPlayInfoView: GuestStreamPlayInfoView
    /**
     * The host stream's info from the arguments. Its streamer id decides which player gets slot
     * type 0, and its streamId is used when play info is fetched again.
     */
    lateinit var playInfoView: PlayInfoView

    /**
     * Every post and delayed post in this class goes through this main-looper handler;
     * onDestroyView removes all of its pending callbacks and messages.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * These fields are bound by ButterKnife.bind in onCreateView and unbound in onDestroyView,
     * which is why they are nullable and dereferenced with !!; showRecordCountdownAnimation checks
     * countdownView for null before use.
     */
    @Bind(R.id.coountdown_image)
    @JvmField
    internal var countdownImageView: FrameAnimationView? = null
    @Bind(R.id.countdown_view)
    @JvmField
    internal var countdownView: View? = null
    @Bind(R.id.mouth_open_view)
    @JvmField
    internal var mouthOpenView: View? = null
    @Bind(R.id.face_detect_view)
    @JvmField
    internal var faceDetectView: View? = null
    /**
     * Holds the single RenderTextureView that initYuki creates; the container is emptied first, so
     * a second initYuki never stacks two render views.
     */
    @Bind(R.id.guestcall_surfaceview_container)
    @JvmField
    internal var guestCallSurfaceViewContainer: FrameLayout? = null
    /**
     * The four slot frames go to the ControllerPool constructor in slot order 1 to 4.
     */
    @Bind(R.id.guestcall_slot_1)
    @JvmField
    internal var guestCallSlot1: FrameLayout? = null
    @Bind(R.id.guestcall_slot_2)
    @JvmField
    internal var guestCallSlot2: FrameLayout? = null
    @Bind(R.id.guestcall_slot_3)
    @JvmField
    internal var guestCallSlot3: FrameLayout? = null
    @Bind(R.id.guestcall_slot_4)
    @JvmField
    internal var guestCallSlot4: FrameLayout? = null
    /**
     * Receives two listeners: a dispatch touch listener that feeds the scale detector, and an
     * OnTouchListener that feeds the tap/fling detector.
     */
    @Bind(R.id.scale_panel)
    @JvmField
    internal var scalePanel: TouchableWrapperView? = null
    /**
     * The debug overlay calls getDebugInfo on this fragment as its provider; it is shown only when
     * the player status feature flag is enabled.
     */
    @Bind(R.id.guestcall_debuginfoview)
    @JvmField
    internal var guestCallDebugInfoView: DebugStatusInfoView2? = null

    /**
     * Created in initYuki and set back to null in releaseYuki. Most callers dereference it with
     * !!, so they rely on running between onCreateView and onDestroyView; isSending checks for
     * null instead.
     */
    var yukiLiveService: YukiLiveService? = null
        private set
    /**
     * Obtained by casting yukiLiveService.cameraEffectService to CommonCameraEffectService, and
     * cleared together with the live service in releaseYuki.
     */
    var yukiCameraEffectService: CommonCameraEffectService? = null
        private set

    /**
     * Set once in onCameraReady, so the first-ready sequence (receive, countdown, start sending)
     * runs once per fragment instance; later camera-ready reports only run a deferred
     * updateCollabo.
     */
    private var recordingStarted = false

    /**
     * True from onCameraReady until onPause. While it is false, updateCollabo defers itself and
     * resumeProcess returns at once.
     */
    private var cameraReady = false

    /**
     * Created in onCreateView after initYuki and initDebugInfoView; being lateinit, it must not be
     * touched before that point.
     */
    private lateinit var collaboViewControllerPool: CollaboViewController.ControllerPool


    /**
     * True while a pinch is in progress and for 100 ms after it ends, so onSingleTapConfirmed does
     * not publish a TAP for the fingers that were zooming.
     */
    private var zoomRunning: Boolean = false

    private var isFilterSwipe: Boolean = false
    //비디오 필터 코드 번호.
    private var filterId: String? = null
    //비디오 스티커 ID

    private var stickerId: String? = null
    /**
     * Set by onPause and cleared by onResume; updateCollabo does nothing while it is true.
     */
    private var paused: Boolean = false

    /**
     * Created in initDebugInfoView; the same instance goes to the live service and to DebugState,
     * and getDebugInfo reads collaboTransferRate from it.
     */
    var debugParam: DebugParam? = null

    /**
     * Fetched from the parent the first time radio mode is switched on, then reused for every
     * later switch.
     */
    private var coverBitmap: Bitmap? = null

    /**
     * Frame source that updateReceiving hands to each newly assigned channel in non-expanded mode;
     * in expanded mode the channel gets null instead.
     */
    private var vipFrameGenerator: CollaboViewController.ChannelBitmapSource = ResourceFrameBitmaps(LineCastApp.getInstance().baseContext)

    /**
     * Constructed with this fragment as its listener, and registered in initYuki as the face
     * trigger listener of the camera effect service.
     */
    var triggerEventManager = FaceTriggerDispatcher(this)

    /**
     * Payload per type: INIT carries yukiLiveService, FACE_STICKER_CHANGED the sticker item
     * (possibly null), SWIPE a Boolean direction, and TAP and DESTROY carry null.
     */
    class GuestCallEvent internal constructor(@JvmField val type: Int, @JvmField val payload: Any?) {
        object EventType {
            const val INIT = 1
            const val DESTROY = 2
            const val FACE_STICKER_CHANGED = 3
            const val TAP = 4
            const val SWIPE = 5

            private val values = intArrayOf(INIT, DESTROY, FACE_STICKER_CHANGED, TAP, SWIPE)
        }
    }

    /**
     * The order matters. Views must be bound and both arguments read before initYuki, which uses
     * the surface container and guestStreamPlayInfoView. initDebugInfoView needs the service that
     * initYuki creates. INIT is posted last, so subscribers get an initialized service.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_guest_call, group, false)

        ButterKnife.bind(this, v)
        // Both entries are put there by show(); if the fragment is created any other way, the
        // arguments!! or the casts throw.
        playInfoView = arguments!!.getSerializable(ARG_PLAYINFO_INFO) as PlayInfoView
        guestStreamPlayInfoView = arguments!!.getSerializable(ARG_GUESTCALL_INFO) as GuestStreamPlayInfoView

        initYuki()
        initDebugInfoView()

        collaboViewControllerPool = CollaboViewController.ControllerPool(false, v,
                guestCallSlot1!!, guestCallSlot2!!, guestCallSlot3!!, guestCallSlot4!!
        )

        initZoomEvent()
        initGestureEvent()

        EventBus.getDefault().post(GuestCallEvent(GuestCallEvent.EventType.INIT, yukiLiveService))
        return v
    }


    /**
     * DebugParam is created with null and shared with both the live service and DebugState, so
     * values the service writes into it can be read by the debug views.
     */
    private fun initDebugInfoView() {
        debugParam = DebugParam(null)
        yukiLiveService!!.setDebugParam(debugParam)
        DebugState.ensureInstance().debugParam = debugParam

        guestCallDebugInfoView!!.setProvider(this)
        guestCallDebugInfoView!!.visibility = if (FeatureFlags.playerStatusInfoVisible.isEnabled()) View.VISIBLE else View.GONE
    }

    /**
     * onScale returns false, so ScaleGestureDetector keeps accumulating the scale from the gesture
     * start instead of resetting it on each move.
     */
    private fun initZoomEvent() {

        val scaleDetector = ScaleGestureDetector(context!!, object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                zoomRunning = true
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                zoomRunning = true
                // An unsupported zoom only shows a toast. The method still returns true, so the
                // gesture continues and zoomRunning keeps suppressing taps.
                if (!yukiCameraEffectService!!.isZoomSupported()) {
                    UiUtil.showToastResource(R.string.recording_error_incamera_pinchin)
                }
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                // Clearing the flag 100 ms later still blocks a single-tap confirmation that
                // arrives just after the fingers lift.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        zoomRunning = false
                    }
                }, 100)
            }
        })

        scalePanel!!.setDispatchTouchListener(object : TouchableWrapperView.TouchListener {
            override fun onTouch(event: MotionEvent) {
                // A touch reaches handleZoomTouch only when the detector accepts the event and
                // more than one pointer is down, so single-finger moves never zoom the camera.
                if (scaleDetector.onTouchEvent(event)) {
                    if (event.pointerCount > 1) {
                        yukiCameraEffectService!!.handleZoomTouch(event)
                    }
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initGestureEvent() {

        // onDown returns true so the detector reports the down event as handled. The
        // OnTouchListener then keeps receiving the rest of the gesture, which fling and single-tap
        // detection need.
        val gestureDetector = GestureDetector(context!!, object : GestureDetector.SimpleOnGestureListener() {

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // During a pinch, or within 100 ms after it, a confirmed tap is dropped without
                // posting an event.
                if (zoomRunning) {
                    return false
                }
                EventBus.getDefault().post(GuestCallEvent(GuestCallEvent.EventType.TAP, null))
                return super.onSingleTapConfirmed(e)
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

                // In radio mode, flings are ignored and no SWIPE is posted.
                if (yukiLiveService!!.isRadioMode) {
                    return false
                }

                // Y축 움직임 제한
                if (Math.abs(e1.y - e2.y) > SWIPE_MAX_OFF_PATH) {
                    // A fling that drifts more than 250 px vertically is rejected. For example,
                    // y=100 to y=400 is 300 px, so nothing is posted however far it moved
                    // sideways.
                    return false
                }

                // A leftward swipe sends false and a rightward one sends true. Both also need at
                // least 120 px of horizontal travel and more than 200 px/s of horizontal velocity.
                if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right to left swipe
                    EventBus.getDefault().post(GuestCallEvent(GuestCallEvent.EventType.SWIPE, false))
                    return true
                } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    EventBus.getDefault().post(GuestCallEvent(GuestCallEvent.EventType.SWIPE, true))
                    return true
                }
                // A fling that passes the vertical check but neither horizontal threshold is still
                // consumed, with no event posted.
                return true

            }
        })

        scalePanel!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // Ancestors are barred from intercepting from ACTION_DOWN until ACTION_UP or
                    // ACTION_CANCEL, so a parent cannot take over a swipe meant for this panel.
                    MotionEvent.ACTION_CANCEL -> scalePanel!!.parent.requestDisallowInterceptTouchEvent(false)
                    MotionEvent.ACTION_DOWN -> scalePanel!!.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> scalePanel!!.parent.requestDisallowInterceptTouchEvent(false)
                }
                return gestureDetector.onTouchEvent(event)
            }
        })
    }

    /**
     * Order of teardown: slot views are hidden first, then releaseYuki detaches the listeners and
     * releases the service. Pending handler runnables are removed next, so none can run against
     * the released service. DESTROY is posted before the views are unbound.
     */
    override fun onDestroyView() {
        collaboViewControllerPool.hideAll()

        releaseYuki()
        handler.removeCallbacksAndMessages(null)

        EventBus.getDefault().post(GuestCallEvent(GuestCallEvent.EventType.DESTROY, null))
        ButterKnife.unbind(this)
        super.onDestroyView()
    }


    /**
     * Clearing cameraReady makes the updateCollabo call from onResume wait for the next
     * onCameraReady. Channel receiving is stopped through the pool before the outgoing broadcast
     * is stopped and the service paused.
     */
    override fun onPause() {
        super.onPause()

        Logger.debug(TAG, "onPause()")

        paused = true
        cameraReady = false

        collaboViewControllerPool.stopAll(yukiLiveService!!)

        yukiLiveService!!.stopCollaboBroadcasting()
        yukiLiveService!!.pause()
    }


    /**
     * updateCollabo here normally finds cameraReady false, both after a pause and on first start.
     * It then stores itself in updateCollaboWhenCameraReady for onCameraReady to run.
     */
    override fun onResume() {
        super.onResume()

        Logger.debug(TAG, "onResume()")

        paused = false

        yukiLiveService!!.resume()

        updateCollabo()
    }

    /**
     * Guards against overlapping fetches. It is set before fetchPlayInfo and cleared at the end of
     * a successful result or on an unhandled error.
     */
    private var resumeRunning = false
    /**
     * Non-null while the network dialog is showing, and cleared by the dialog's dismiss listener;
     * resumeProcessWithAsking returns early while it is set, so at most one such dialog exists.
     */
    private var resumeDialog: Dialog? = null

    /**
     * Runs only if the fragment is available, the camera is ready and no fetch is running. It
     * refetches the guest stream info, then starts sending and reconciles the received channels;
     * errors lead to closing or to the retry dialog.
     */
    private fun resumeProcess() {
        if (!ActivityStateChecker.isAvailable(this)) return
        if (!cameraReady) return
        if (resumeRunning) return

        resumeRunning = true

        Logger.debug(TAG, "resumeProcess")

        GuestStreamService.fetchPlayInfo(playInfoView.stream.streamId,
                object : LifecycleObservedApiSubscriber<ResultContainer<GuestStreamPlayInfoView>>(this) {

                    override fun onResult(response: ResultContainer<GuestStreamPlayInfoView>) {
                        val gspInfo = response.result
                        guestStreamPlayInfoView = gspInfo
                        // Sending starts before the recorder check. startSending returns on its
                        // own when no recorder or URL is present, or when the stream is already on
                        // air.
                        startSending()
                        // With no recorder in the fresh info, the user is looked up in
                        // invitingList. If found, the guest view closes and the parent shows the
                        // accept prompt again, and resumeRunning is left set as the fragment goes
                        // away.
                        if (gspInfo.recorder == null) {
                            val isInviteAgain: Boolean = checkInvitedAgain()
                            if (isInviteAgain) {
                                close()
                                return
                            }
                        }
                        updateReceiving()
                        resumeRunning = false
                    }

                    // A not-found or forbidden response closes the guest call through the parent.
                    override fun onNotFound(): Boolean {
                        close()
                        return true
                    }

                    override fun onForbidden(header: HeaderResponse): Boolean {
                        close()
                        return true
                    }

                    // Any other error clears the guard and opens the resume-or-end dialog.
                    // Choosing resume can call resumeProcess again.
                    override fun handleUnhandledError(error: Throwable) {
                        resumeRunning = false
                        resumeProcessWithAsking()
                    }
                })
    }

    /**
     * Linear search of invitingList for the session user's id; on the first match it asks the
     * parent to show the accept prompt with that entry's timeInfo and returns true. A null list or
     * no match returns false.
     */
    private fun checkInvitedAgain(): Boolean {
        val invitingList = guestStreamPlayInfoView?.invitingList
        invitingList?.let {
            var target: GuestStreamInvitingUserView? = null
            val selfUserId = LineCastApp.getSession().getUserId()
            for (user in invitingList!!) {
                if (selfUserId == user.viewer.id) {
                    target = user
                    break
                }
            }

            if (target != null) {
                //guestcall을 요청한적이 있어서 복귀
                (parentFragment as PlayerFragment).showAcceptGuestCall(false, target.timeInfo)
                return true
            }
        }
        return false
    }

    /**
     * True only when the recorder and its viewMode are both present and the mode is not EXPANDED;
     * a missing recorder or viewMode gives false.
     */
    val isStandardMode: Boolean
        get() {
            if (guestStreamPlayInfoView!!.recorder != null && guestStreamPlayInfoView!!.recorder.viewMode != null) {
                return if (guestStreamPlayInfoView!!.recorder.viewMode == GuestCallModeType.EXPANDED) {
                    false
                } else true
            }
            return false
        }


    /**
     * The resume dialog is dismissed first so it cannot outlive the guest view; the parent then
     * closes the guest call.
     */
    private fun close() {
        if (resumeDialog != null) {
            resumeDialog?.dismiss()
        }

        (parentFragment as PlayerFragment).closeGuestCall(true)
    }


    /**
     * Builds and initializes the live service with the MIDDLE preset, the default filter scene and
     * a new render view. It then wires listeners and camera settings and picks the outgoing
     * preset. The server quality is used unless the debug preference for a custom preset is set.
     */
    private fun initYuki() {

        Logger.log("initYuki")

        YukiLiveServiceFactory.prepare(activity)
        yukiLiveService = YukiLiveServiceFactory.createLiveSerivce()

        //이펙트 설정
        val encoderPreset = createEncoderPreset()
        val liveParam = createLiveParam(encoderPreset)
        val filterScene = ContentVideoFilter(ContentService.LIVE_DE)
        filterScene.released = true
        val filterScenes = ArrayList<FilterScene>()
        filterScenes.add(filterScene)
        val param = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        val renderTextureView = RenderTextureView(activity)
        renderTextureView.layoutParams = param
        // The container is emptied so that only the new render view is attached before initialize
        // is given it.
        guestCallSurfaceViewContainer!!.removeAllViews()
        guestCallSurfaceViewContainer!!.addView(renderTextureView)
        yukiLiveService!!.initialize(activity, liveParam, filterScenes, renderTextureView)

        yukiLiveService!!.setLiveEventListener(this)
        yukiLiveService!!.setCollaboEventListener(this)
        yukiLiveService!!.updateEncoderPreset(encoderPreset)
        yukiLiveService!!.setVoiceEffectType(VoiceEffectListFragment.NONE_SELECT_EFFECT)

        yukiCameraEffectService = yukiLiveService!!.cameraEffectService as CommonCameraEffectService
        yukiCameraEffectService!!.setCameraEffectListener(this)
        yukiCameraEffectService!!.setFaceTriggerListener(triggerEventManager)
        yukiCameraEffectService!!.setScreenRatio(CameraSettings.AspectRatio2.RATIO_16x9)
        // The filter is chosen by enum ordinal, so reordering FilterType changes which filter is
        // selected here.
        yukiCameraEffectService!!.selectFilter(FilterType.DEFAULT.ordinal, true)

        val gspInfo = guestStreamPlayInfoView

        var recorderInfo: StreamingUrlInfo? = null
        var quality: StreamingQuality? = null
        // If the recorder or its recorderInfo is missing, quality stays null. Without the debug
        // override, the COLLABO preset from createLiveParam is then kept, and no ABP call is made
        // here.
        if (gspInfo?.recorder != null) {
            recorderInfo = gspInfo.recorder.recorderInfo
            if (recorderInfo != null) {
                quality = recorderInfo.quality
            }
        }

        val debugPreferences = DebugPreferences(context!!)
        val defaultValuesMap = debugPreferences.getDefaultValues()

        // String?.toBoolean() is true only for "true", ignoring case; a missing key gives null and
        // so false.
        val useCustomEncoderPreset = defaultValuesMap["use.custom.encode.preset"].toBoolean()
        if (!useCustomEncoderPreset) {
            if (quality != null) {
                Logger.debug(TAG, "using server encode preset:$quality")
                collaboEncoderPreset = quality.convert()
                yukiLiveService!!.updateCollaboEncoderPreset(collaboEncoderPreset)


                // The camera frame rate is matched to the preset's video fps, so capture does not
                // produce more frames than the encoder sends.
                yukiCameraEffectService!!.setFrameRate(collaboEncoderPreset!!.videoFps)
                yukiCameraEffectService!!.getEffectService().enableContentPublishLevel(true)

                //abp 정보도 server에서 전달
                if (quality.abp != null) {
                    // A null minimum bitrate becomes 0. Inside this branch abp is non-null, so its
                    // value decides on or off; for example, abp=false with a minimum of 300
                    // disables ABP and passes 300.
                    val abpMinVideoBitrate = quality.abpMinVideoBitrate
                    val minBitrateKbps = abpMinVideoBitrate ?: 0
                    yukiLiveService!!.enableAdaptiveBitrateControl(quality.abp == true, minBitrateKbps)
                }
            }
        } else {
            //debugmenu 의 설정값 이용
            val abpEnabled = defaultValuesMap["broadcast.adaptive_bitrate_publishing.enabled"].toBoolean()
            // The debug path passes 0 as the minimum bitrate and takes the on/off state from the
            // debug preference alone.
            yukiLiveService!!.enableAdaptiveBitrateControl(abpEnabled /* on/off */, 0)
            collaboEncoderPreset = getDebugCollaboEncoderPreset(defaultValuesMap)
            Logger.debug(TAG, "using debug encode preset:$collaboEncoderPreset")
            yukiLiveService!!.updateCollaboEncoderPreset(collaboEncoderPreset)
        }

        updateSegmentationStatus(defaultValuesMap)
    }

    /**
     * Both keys count as false when absent. The async flag is only used when segmentation is being
     * enabled; the model path is a fixed asset path.
     */
    private fun updateSegmentationStatus(defaultValuesMap: MutableMap<String, String>) {
        val segEnabled = defaultValuesMap["debug.dlkit.segmentation.enabled"].toBoolean()
        val asyncExecEnabled = defaultValuesMap["debug.dlkit.seg.async.enabled"].toBoolean()

        if (segEnabled) {
            yukiCameraEffectService!!.enableSegmentation("seg/seg_unet_1.1.0.tflite", asyncExecEnabled)
        } else {
            yukiCameraEffectService!!.disableSegmentation()
        }
    }

    private fun initYukiLog() {
        val debugPreferences = DebugPreferences(activity!!)

        val defaultValuesMap = debugPreferences.getDefaultValues()
        val enabled = defaultValuesMap["log.enabled"].toBoolean()

        DebugLog.setEnabled(enabled)
        YukiDebugService.configure(enabled, defaultValuesMap["log.type"], defaultValuesMap["log.level"], defaultValuesMap["log.address"])
    }

    /**
     * Listeners are detached before release, so no callback reaches this fragment during or after
     * release. Both service fields are then nulled, and isSending returns false from then on.
     */
    private fun releaseYuki() {
        Logger.log("releaseYuki")

        yukiLiveService!!.setLiveEventListener(null)
        yukiCameraEffectService!!.setCameraEffectListener(null)
        yukiCameraEffectService!!.setFaceTriggerListener(null)
        yukiLiveService!!.setCollaboEventListener(null)
        yukiLiveService!!.release()
        yukiLiveService = null
        yukiCameraEffectService = null
    }

    /**
     * The main encoder preset; it goes into LiveParam and is applied again with
     * updateEncoderPreset in initYuki.
     */
    private fun createEncoderPreset(): EncoderPreset {
        return StreamQuality.MIDDLE.createPreset()
    }

    private fun createCameraParam(): EffectOptions {
        val cameraParam = EffectOptions()
        cameraParam.label = "android.media.action.IMAGE_AND_VIDEO_CAPTURE"
        cameraParam.mode = 1
        cameraParam.startTimeUs = -1
        cameraParam.endTimeUs = -1

        return cameraParam
    }

    /**
     * Apart from the country read from GlobalConfigManager and the FilterType effect list, every
     * field set here is a constant.
     */
    private fun createEffectParam(): EffectConfig {
        val effectParam = EffectConfig()
        effectParam.serviceType = YukiEffectService.ServiceType.Live
        effectParam.name = "line_live_de"
        effectParam.released = true
        effectParam.quality = 3
        effectParam.priority = 1
        effectParam.stickerConfig.effects = FilterType.toEffectList()
        effectParam.serviceConfig.contentCode = ContentService.LIVE_DE
        effectParam.serviceConfig.serverZone = ContentService.ServerZone.kServerZoneReal
        effectParam.serviceConfig.country = GlobalConfigManager.getInstance().getCountry2()
        effectParam.serviceConfig.extraInfo = ""
        effectParam.filterConfig.category = "makeup"
        effectParam.skipPolicy = SkipFramePolicy.ONE_THIRD
        effectParam.engineConfig.engineName = "DLKit"

        return effectParam
    }

    private fun createCollaboEncoderPreset(): EncoderPreset {
        return StreamQuality.COLLABO.createPreset()
    }

    /**
     * Allows up to 10 receiving channels with a 4 second default timeout, and one retry each for
     * recovery and for opening.
     */
    private fun createChannelParam(): ChannelParam {
        val channelParam = ChannelParam()
        channelParam.receivingChannelMax = DEFAULT_COLLABO_COUNT
        channelParam.defaultTimeoutSec = DEFAULT_TIMEOUT_SEC
        channelParam.recoveryTryCnt = 1 // 채널 수신에 문제가 발생했을 때 재시작 시도 횟수
        channelParam.connectTryCnt = 1 // 채널 수신 Open 시 실패했을 때 재시작 시도 횟수

        return channelParam
    }

    /**
     * Besides building LiveParam, this also sets the collaboEncoderPreset field, which initYuki
     * may overwrite right afterwards with server or debug values.
     */
    private fun createLiveParam(encoderPreset: EncoderPreset): LiveParam {
        val liveParam = LiveParam()
        liveParam.encoderPreset = encoderPreset
        liveParam.cameraParam = createCameraParam()
        liveParam.effectParam = createEffectParam()

        collaboEncoderPreset = createCollaboEncoderPreset()
        liveParam.collaboEncoderPreset = collaboEncoderPreset
        liveParam.channelParam = createChannelParam()

        liveParam.setAdaptiveBitrateEnabled(true)
        return liveParam
    }

    /**
     * Passing true shows and plays the countdown. When it ends, and the fragment is still
     * available, it hides the countdown and resumes the collabo broadcast that onCameraReady
     * paused. Passing false re-enables clicks on the parent, hides the countdown and stops the
     * animation.
     */
    private fun showRecordCountdownAnimation(showAnimation: Boolean) {
        if (countdownView == null) return

        if (showAnimation) {
            countdownView!!.visibility = View.VISIBLE
            countdownImageView!!.visibility = View.VISIBLE
            countdownImageView!!.play(RecordingCountAnimation())

            countdownImageView!!.setAnimationListener(object : FrameAnimationView.AnimationListener {
                override fun onAnimationEnd() {
                    // The animation can end after the fragment has gone; this check then skips
                    // hiding and resuming.
                    if (!ActivityStateChecker.isAvailable(this@GuestCallFragment)) return

                    showRecordCountdownAnimation(false)

                    yukiLiveService!!.resumeCollaboBroadcasting()
                }
            })
        } else {
            (parentFragment as PlayerFragment).setClickEnable(true)
            countdownView!!.visibility = View.GONE
            countdownImageView!!.stop()
        }
    }

    /**
     * Returns without action if already on air, or if the recorder, its info or its rtmp URL is
     * missing or empty; otherwise it starts the collabo broadcast to that URL.
     */
    private fun startSending() {
        if (isSending()) {
            return
        }

        val recorder = guestStreamPlayInfoView!!.recorder
        if (recorder == null) {
            return
        }

        val recorderInfo = recorder.recorderInfo ?: return

        val rtmpUrl = recorderInfo.rtmpUrl
        if (TextUtils.isEmpty(rtmpUrl)) {
            return
        }

        val broadcastInfo = BroadcastInfo()
        broadcastInfo.url = rtmpUrl
        yukiLiveService!!.startCollaboBroadcasting(broadcastInfo)
        Logger.debug(TAG, "startSending:" + rtmpUrl)
    }

    /**
     * Reconciles the slot pool with playerList. Each listed player gets a controller: loading if
     * it has no URL, a new channel if ON_AIR and unassigned, a profile if not ON_AIR. Controllers
     * for users no longer listed are ended.
     */
    private fun updateReceiving() {
        val playerList = guestStreamPlayInfoView!!.playerList

        //일단 현재 활성된 userId 새트에 모두 집어넣고 모든 플레이어가 반영이 완료되면 남아있는 userId를 가진 뷰를 종료시킨다
        val activeUserIds = ArrayList(collaboViewControllerPool.collectUserIds())

        // Expanded only when the recorder's viewMode is EXPANDED. The pool is told, and new
        // channels then get no frame source.
        val expanded = guestStreamPlayInfoView!!.recorder != null && guestStreamPlayInfoView!!.recorder.viewMode != null && GuestCallModeType.EXPANDED == guestStreamPlayInfoView!!.recorder.viewMode
        collaboViewControllerPool.expanded = expanded

        playerList?.forEach { player ->
            activeUserIds.remove(player.streamer.id)

            // A null play URL is treated like an empty one.
            val rtmpPlayUrl = player.rtmpPlayUrl.orEmpty()
            // 0 for the host, 1 for a guest
            val slotType = if (playInfoView.stream.streamer.id != player.streamer.id) 1 else 0

            val collaboViewController = collaboViewControllerPool.acquire(slotType)

            //Host의 Default 이미지를 표시하기위해
            if (slotType == 0) {
                // The host slot shows the profile image when the host's stream is in AUDIO live
                // mode.
                collaboViewController.showProfile = playInfoView.stream.liveMode == LiveMode.AUDIO
            }

            synchronized(collaboViewController) {
                //RTMPURL이 아직 안넘어옴
                if (TextUtils.isEmpty(rtmpPlayUrl)) {
                    //로딩표시 보여정
                    Logger.debug(TAG, "showLoading($slotType):$rtmpPlayUrl")
                    collaboViewController.bindUser(player.streamer, slotType == 0)
                    // Acts as a continue. The player was already removed from activeUserIds, so
                    // its controller is kept, not ended.
                    return@forEach
                }

                Logger.debug(TAG, "updateReceiving($slotType, ${collaboViewController.channelKey}, ${player.status}):$rtmpPlayUrl")
                //ON_AIR일때만 ChannelReceiving Start 한다
                if (player.status === StreamStatus.ON_AIR) {
                    // A negative channelKey is treated as no channel yet. An ON_AIR player whose
                    // controller already has a key is left as it is rather than restarted.
                    if (collaboViewController.channelKey < 0) {
                        //ChannelReceving 시작
                        val broadcastInfo = BroadcastInfo()
                        broadcastInfo.url = rtmpPlayUrl

                        val channelKey = yukiLiveService!!.startChannelReceiving(broadcastInfo)
                        collaboViewController.bindUser(player.streamer, slotType == 0)
                        collaboViewController.assignChannel(yukiLiveService!!, channelKey,
                                if (expanded) null else vipFrameGenerator, player.streamer)

                        Logger.debug(TAG, "startChannelReceiving($slotType, ${collaboViewController.channelKey}, ${player.status}):$rtmpPlayUrl")
                    }
                } else {
                    //ON_AIR가 아닌 경우에는 프로필 표시
                    collaboViewController.bindUser(player.streamer, slotType == 0)
                }
            }
        }

        // For example, if the pool held users A, B and C and playerList lists A and C, only B
        // remains. endCollabo then stops B's channel and releases its controller.
        if (activeUserIds.size > 0) {
            for (userId in activeUserIds) {
                endCollabo(userId)
            }
        }

        updateGuestcallProfile()
    }

    /**
     * Slot 0 shows the host's image and slot 1 the session user's. Slot 2 is hidden when fewer
     * than two players are listed; otherwise it shows the first player whose slotId is not 0. A
     * null playerList leaves slot 2's visibility unchanged.
     */
    private fun updateGuestcallProfile() {

        val hostProfileImageViews = (parentFragment as PlayerFragment).getGuestcallProfileImageView(0)
        val guestProfileImageViews = (parentFragment as PlayerFragment).getGuestcallProfileImageView(1)
        val gueste2ProfileImageViews = (parentFragment as PlayerFragment).getGuestcallProfileImageView(2)

        ImageSize.ProfileS.loadWithDefaults(hostProfileImageViews, playInfoView.stream.streamer.profileImageUrl, true)
        ImageSize.ProfileS.loadWithDefaults(guestProfileImageViews, LineCastApp.getSession().getProfileImageUrl(), true)

        val playerList = guestStreamPlayInfoView!!.playerList
        if (playerList != null) {
            if (playerList.size < 2) {
                gueste2ProfileImageViews.visibility = View.GONE
                return
            }
            // If no player has a non-zero slotId, the empty string is what gets loaded into slot
            // 2.
            var guestProfileUrl = ""
            for (player in playerList!!) {
                if (player.slotId != 0) {
                    guestProfileUrl = player.streamer.profileImageUrl
                    break
                }
            }
            ImageSize.ProfileS.loadWithDefaults(gueste2ProfileImageViews, guestProfileUrl, true)
            gueste2ProfileImageViews.visibility = View.VISIBLE
        }

    }

    /**
     * The outgoing broadcast is stopped before the dialog appears. Resume first asks the parent to
     * reconnect chat and calls resumeProcess only when that returns false; End ends the guest call
     * through the parent.
     */
    private fun resumeProcessWithAsking() {
        if (resumeDialog != null) return

        Logger.debug(TAG, "resumeProcessWithAsking")

        yukiLiveService!!.stopCollaboBroadcasting()

        resumeDialog = UiUtil.showButtonDialog(context,
                getString(R.string.recording_error_network_lessthan5min),
                object : LabeledRunnable(R.string.recording_suspend_resume) {
                    override fun run() {
                        if (!(parentFragment as PlayerFragment).tryToConnectChat()) {
                            resumeProcess()
                        }
                    }
                },
                object : LabeledRunnable(R.string.recording_suspend_end) {
                    override fun run() {
                        (parentFragment as PlayerFragment).endGuestCall()
                    }
                })

        resumeDialog!!.setOnDismissListener { resumeDialog = null }
    }


    /**
     * Kept as fields so that checkSessionStatus can remove this exact instance from the handler.
     */
    private val showNetworkNotification = object : Runnable {
        override fun run() {
            if (!ActivityStateChecker.isAvailable(this@GuestCallFragment))
                return
            (parentFragment as PlayerFragment).showStatusNotification()
        }
    }

    private val hideNetworkNotification = object : Runnable {
        override fun run() {
            if (!ActivityStateChecker.isAvailable(this@GuestCallFragment)) return
            (parentFragment as PlayerFragment).hideStatusNotification()
        }
    }

    /**
     * Both the outgoing and the collabo buffer callbacks feed this. At 3000 ms or more the
     * notification is shown, for example at 3500; 2999 hides it.
     */
    fun checkBufferDurationPopup(bufferDurationMs: Int) {

        if (bufferDurationMs >= 3000) {
            handler.post(showNetworkNotification)
        } else {
            handler.post(hideNetworkNotification)
        }
    }

    /**
     * Last collabo session status as text, written by onCollaboStatusChanged and shown by
     * getDebugInfo.
     */
    private var sessionStatus: String = YukiLiveConstants.SessionStatus.convert(0)

    /**
     * For statuses 3 and 6 only, any pending show is cancelled and a hide is posted; every other
     * status leaves the notification alone.
     */
    fun checkSessionStatus(sessionStatus: Int) {
        val status = sessionStatus
        if (status == 3 || status == 6) {
            handler.removeCallbacks(showNetworkNotification)
            handler.post(hideNetworkNotification)
        }
    }

    /**
     * Flips between front and back only when a camera controller exists and the device has both
     * cameras; it returns true in every case.
     */
    fun swtchCamera(): Boolean {
        if (yukiCameraEffectService!!.cameraController != null && CameraPreviewController.hasFrontAndBackCamera()) {
            yukiCameraEffectService!!.setCameraFacing(if (yukiCameraEffectService!!.isFrontCamera()) CameraSettings.CameraFacing2.BACK else CameraSettings.CameraFacing2.FRONT)
        }
        return true
    }

    /**
     * Returns the new radio state. Switching on hides the face-hint views and passes a cover
     * bitmap chosen by the recorder's view mode. That bitmap stays null if there is no recorder or
     * viewMode the first time.
     */
    fun toggleRadioModeOnOff(): Boolean {

        val radioMode = yukiLiveService!!.isRadioMode

        if (radioMode) {
            yukiLiveService!!.setRadioMode(false, null)
            EventBus.getDefault().post(AnalyticsEvent("VideoMode_Click", null, null))
            return false
        } else {
            faceDetectView!!.visibility = View.INVISIBLE
            mouthOpenView!!.visibility = View.INVISIBLE

            if (coverBitmap == null && guestStreamPlayInfoView!!.recorder != null && guestStreamPlayInfoView!!.recorder.viewMode != null) {
                coverBitmap = (parentFragment as PlayerFragment).getAudioBitmapAccordingViewMode(guestStreamPlayInfoView!!.recorder.viewMode)
            }

            yukiLiveService!!.setRadioMode(true, coverBitmap)
            EventBus.getDefault().post(AnalyticsEvent("AudioMode_Click", null, null))
            return true
        }
    }

    private fun getCroppedBitmap(src: Bitmap): Bitmap {
        val cropHeight = (src.width * 16 / 9.0).toInt()
        if (cropHeight < src.height) {

            Logger.info(TAG, "coverBitmap crop: o:" + src.height + " c:" + cropHeight)

            val croppedBitmap = Bitmap.createBitmap(src, 0, (src.height - cropHeight) / 2, src.width, cropHeight)
            src.recycle()
            return croppedBitmap
        } else {
            return src
        }
    }

    /**
     * Holds a deferred updateCollabo created while the camera was not ready; onCameraReady runs or
     * posts it once and then clears it.
     */
    private var updateCollaboWhenCameraReady: Runnable? = null


    private fun isSending(): Boolean {
        if (yukiLiveService == null) return false
        return yukiLiveService!!.isCollaboOnAir
    }

    /**
     * Builds the overlay text line by line. Any exception, for example a missing recorder, stops
     * it early and returns what was built so far. A per-channel block is added only for
     * controllers holding a channel key.
     */
    override fun getDebugInfo(): String {
        val sb = StringBuilder()
        try {
            sb.append("deviceStatus:cpu:todo% mem:" + DeviceInfo.getMemoryUsageInfo() + "\n")
            sb.append("sendingUrl:" + guestStreamPlayInfoView!!.recorder.recorderInfo.rtmpUrl + "\n")
            sb.append("encoderPreset:" + encoderPreset + "\n")
            sb.append("abp:" + yukiLiveService!!.isAdaptiveBitrateControlEnabled + "\n")
            sb.append("sessionStatus:" + sessionStatus + "\n")
            sb.append("transferRate:" + debugParam!!.collaboTransferRate + "\n")
            var channelString: String?

            for (i in 0 until collaboViewControllerPool.getPairCount()) {
                val collaboViewController = collaboViewControllerPool.peek(i)
                channelString = if (collaboViewController.channelKey < 0) null else {
                    val channelSb = StringBuilder()
                    channelSb.append("================================================\n")
                    channelSb.append("channel:" + collaboViewController.channelKey + "\n")
                            .append("slot:$i\n")

                    collaboViewController?.user?.let {
                        channelSb.append("user:" + it.name + "\n")
                    }

                    // This local is the channel's own status string, separate from the fragment's
                    // sessionStatus field used above.
                    val sessionStatus = collaboViewController.sessionStatus
                    channelSb.append("sessionStatus:" + sessionStatus + "\n")
                            .append("transferRate:" + yukiLiveService!!.getChannelTransferRate(collaboViewController.channelKey) + "Kbps")
                            .toString()
                }

                if (channelString != null) {
                    sb.append(channelString)
                }
            }
        } catch (e: Exception) {

        }


        return sb.toString()
    }

    /**
     * Formats collaboEncoderPreset for the overlay, with outputResolution used as an index into
     * the resolution label array.
     */
    private val encoderPreset: String
        get() {
            val preset = collaboEncoderPreset!!
            val resolution = DebugPreferences.PresetOptions.resolutionLabels[preset.outputResolution]

            val sb = StringBuilder()
            sb.append("R:$resolution")
                    .append(", fps=${preset.videoFps}, vb=${preset.videoBitrate}, ab=${preset.audioBitrate}, keyf=${preset.keyFrameInterval}")

            return sb.toString()
        }


    /**
     * Called from onResume, from onChannelClosed and on play event 2. It does nothing while paused
     * and defers itself until the camera is ready; otherwise it goes to resumeProcess.
     */
    fun updateCollabo() {

        Logger.debug(TAG, "updateCollabo paused:$paused cameraReady:$cameraReady")

        if (paused) return

        if (!cameraReady) {
            if (updateCollaboWhenCameraReady == null) {
                updateCollaboWhenCameraReady = object : Runnable {
                    override fun run() {
                        updateCollabo()
                    }
                }
            }
            return
        }

        resumeProcess()
    }

    /**
     * A user with no bound controller is ignored; otherwise that controller's channel is stopped
     * and the controller goes back to the pool.
     */
    fun endCollabo(userId: String) {
        val collaboViewController = collaboViewControllerPool.findByUserId(userId)

        if (collaboViewController != null) {
            Logger.debug(TAG, "stopChannelReceiving(endCollabo)(" + collaboViewController.channelKey + ")")
            yukiLiveService!!.stopChannelReceiving(collaboViewController.channelKey)
            collaboViewControllerPool.release(collaboViewController)
        }
    }

    private fun sendClickTsEvent(viewType: String) {
        val streamId = playInfoView!!.stream.streamId
        val userId = LineCastApp.getSession().getUserId()
        LineCastApp.getEventTracker().logStreamerEvent("Guest Recorder", userId, streamId, viewType, null, null)
    }

    /**
     * Every key read with !! must exist and parse as an integer, or this throws. Video bitrate is
     * in kbps, so "1500" becomes 1,500,000; the audio bitrate is an index into the bitrates table,
     * and the aspect ratio is fixed at 16:9.
     */
    private fun getDebugCollaboEncoderPreset(defaultValuesMap: Map<String, String>): EncoderPreset {
        val quality = defaultValuesMap["collabo.quality"]!!.toInt()
        val videoBitrate = defaultValuesMap["collabo.bitrate.video"]!!.toInt() * 1000 //kbps to bps
        val audioBitrateIndex = defaultValuesMap["broadcast.bitrate.audio"]!!.toInt()
        val audioBitrate = DebugPreferences.PresetOptions.bitrates[audioBitrateIndex]
        val videoFps = defaultValuesMap["collabo.streaming.fps"]!!.toInt()
        val keyFrameIntervalMillis = defaultValuesMap["video.encoder.intervalMs"]!!.toInt()

        val aspectRatio = AspectRatio.Ratio16x9

        val preset = EncoderPreset.newEncoderPreset(quality, aspectRatio.getValue(),
                videoBitrate, audioBitrate, 3, videoFps, keyFrameIntervalMillis)

        val avcProfileBaseline = defaultValuesMap["video.encoder.baseline_profile.enabled"].toBoolean()
        preset.useBaselineProfile(avcProfileBaseline)

        val landscapeMode = defaultValuesMap["broadcast.landscape"].toBoolean()
        preset.useLandscapeMode(landscapeMode)

        return preset
    }


    override fun onBroadcastClosed(reason: Int) {

    }

    override fun onBroadcastEncoderError() {

    }

    override fun onBroadcastError(errorCode: Int) {

    }

    override fun onCaptureStillFrame(buffer: ByteBuffer, size: Dimensions) {

    }

    override fun onCancelToDecordingVideo() {

    }

    override fun onChangeLowEncoderPreset() {

    }

    override fun onChangedCameraRecordState() {

    }

    override fun onCompleteToTakePicture() {

    }

    override fun onFailToTakePicture(e: Throwable) {

    }

    override fun onCountdownRunning(remainingSeconds: Int) {

    }

    override fun onChangedCameraFacing(cameraFacing: CameraSettings.CameraFacing2) {

    }

    override fun onChangedFlashSetting(flashMode: CameraSettings.FlashMode) {

    }

    fun onChangedTimerSetting(limit: CameraSettings.RecordLimit, shootingTimer: Boolean) {

    }

    override fun onChangedScreenRatio(aspectRatio: CameraSettings.AspectRatio2) {

    }

    fun onCameraFaceDetection(faces: Array<Rect>) {

    }

    fun onCameraFocus(x: Int, y: Int) {

    }

    fun onChangedFaceMakeup(faceMakeupItem: MakeupItem?) {

    }

    override fun onChangedScreenFilter(item: EffectItem, index: Int, lock: Boolean, selected: Boolean) {

    }

    override fun onChangedFaceDistortion(size: Float) {

    }

    override fun onChannelStopFinished(channelKey: Int, isReverse: Boolean) {

    }

    override fun onBroadcastSessionStatusChanged(sessionStatus: Int) {

    }

    /**
     * Buffer duration of the main broadcast goes through the same popup check as the collabo
     * buffer.
     */
    override fun onBroadcastBufferDurationChanged(durationMs: Int) {
        Logger.debug("yuki_log", "onBroadcastBufferDurationChanged " + durationMs)
        checkBufferDurationPopup(durationMs)
    }


    /**
     * A null sticker hides both face-hint views; the change is posted on the EventBus either way.
     */
    override fun onChangedFaceSticker(stickerItem: StickerItem?) {
        if (stickerItem === null) {
            faceDetectView!!.visibility = View.INVISIBLE
            mouthOpenView!!.visibility = View.INVISIBLE
        }
        EventBus.getDefault().post(GuestCallEvent(GuestCallEvent.EventType.FACE_STICKER_CHANGED, stickerItem))
    }

    override fun onCameraOpenFailed(e: Throwable) {

    }

    /**
     * Only the transition to ready is handled. On the first ready, the posted block receives
     * players, starts the countdown and starts sending, but pauses the collabo broadcast until the
     * countdown ends. It then shows the guest UI and runs any deferred update. Later readies only
     * post the deferred update.
     */
    override fun onCameraReady() {

        Logger.debug(TAG, "onCameraReady")

        if (!cameraReady) {
            cameraReady = true
            if (!recordingStarted) {
                recordingStarted = true

                handler.post(object : Runnable {
                    override fun run() {
                        updateReceiving()
                        showRecordCountdownAnimation(true)
                        startSending()
                        yukiLiveService!!.pauseCollaboBroadcasting()

                        (parentFragment as PlayerFragment).setGuestCallUIVisible(true)

                        if (updateCollaboWhenCameraReady != null) {
                            updateCollaboWhenCameraReady!!.run()
                            updateCollaboWhenCameraReady = null
                        }
                    }
                })
            } else {
                if (updateCollaboWhenCameraReady != null) {
                    handler.post(updateCollaboWhenCameraReady!!)
                    updateCollaboWhenCameraReady = null
                }
            }
        }
    }

    /**
     * Any count above 0 hides both hints. Otherwise the trigger type picks which hint to show;
     * types not listed leave visibility unchanged.
     */
    override fun onAvailableFaceTrigger(count: Int, type: YukiFaceTriggerType) {
        if (!ActivityStateChecker.isAvailable(this)) return

        if (count > 0) {
            faceDetectView!!.visibility = View.INVISIBLE
            mouthOpenView!!.visibility = View.INVISIBLE
            return
        }

        when (type) {
            YukiFaceTriggerType.Unknown -> {
                faceDetectView!!.visibility = View.INVISIBLE
                mouthOpenView!!.visibility = View.INVISIBLE
            }
            YukiFaceTriggerType.EyeBlink, YukiFaceTriggerType.ExclusiveEyeBlink -> {
                faceDetectView!!.visibility = View.VISIBLE
                mouthOpenView!!.visibility = View.INVISIBLE
            }
            YukiFaceTriggerType.MouthOpen, YukiFaceTriggerType.MouthOpenBegin -> {
                faceDetectView!!.visibility = View.INVISIBLE
                mouthOpenView!!.visibility = View.VISIBLE
            }
            YukiFaceTriggerType.FaceDetect -> {
                faceDetectView!!.visibility = View.VISIBLE
                mouthOpenView!!.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    override fun onCompleteToDecordingVideo(isCanceled: Boolean) {

    }

    override fun onFailToDecordingVideo(e: Throwable) {

    }

    override fun onChannelStarted(channelKey: Int) {
        Logger.debug(TAG, "onChannelStarted:" + channelKey)

        collaboViewControllerPool.findByChannelKey(channelKey)
    }

    /**
     * Receiving is stopped here at once. On the main thread the controller is released, then
     * rebound to its user as host if it sits at pool index 0. updateCollabo then refetches info
     * and may open a new channel.
     */
    override fun onChannelClosed(channelKey: Int, reason: Int) {
        Logger.debug(TAG, "onChannelClosed:" + channelKey + " reason:" + YukiLiveConstants.CloseReason.convert(reason))

        Logger.debug(TAG, "stopChannelReceiving(onChannelClosed)($channelKey)")
        yukiLiveService!!.stopChannelReceiving(channelKey)
        val collaboViewController = collaboViewControllerPool.findByChannelKey(channelKey)
        if (collaboViewController != null) {
            handler.post(object : Runnable {
                override fun run() {
                    val user = collaboViewController.user
                    val index = collaboViewControllerPool.indexOf(collaboViewController)
                    collaboViewControllerPool.release(collaboViewController)
                    if (user != null)
                        collaboViewController.bindUser(user, index == 0)
                    updateCollabo()
                }
            })
        }
    }

    override fun onChannelCauseError(channelKey: Int, errorCode: Int) {
        Logger.debug(TAG, "onChannelCauseError:" + channelKey + " errorCode:" + YukiLiveConstants.ErrorCode.convert(errorCode))
    }

    /**
     * Stores the status text on the matching controller so getDebugInfo can show it; an unknown
     * key is ignored.
     */
    override fun onChannelStatusChanged(channelKey: Int, sessionStatus: Int) {
        val sessionStatusString = YukiLiveConstants.SessionStatus.convert(sessionStatus)
        Logger.debug(TAG, "onChannelStatusChanged:" + channelKey + " status:" + sessionStatusString)

        val collaboViewController = collaboViewControllerPool.findByChannelKey(channelKey)

        collaboViewController?.sessionStatus = sessionStatusString
    }

    /**
     * Event 0 clears the channel image, hides the loading state and removes the frame on the main
     * thread. Event 100 stops receiving, event 2 runs updateCollabo, and other values are only
     * logged.
     */
    override fun onChannelPlayEvent(channelKey: Int, playEvent: Int) {
        Logger.debug(TAG, "onChannelPlayEvent:" + channelKey + " status:" + YukiLiveConstants.ChannelPlayEvent.convert(playEvent))

        val collaboViewController = collaboViewControllerPool.findByChannelKey(channelKey)

        if (playEvent == 0) {
            if (collaboViewController != null) {
                handler.post(object : Runnable {
                    override fun run() {
                        yukiLiveService!!.clearChannelImage(channelKey)

                        collaboViewController.hideLoading()
                        collaboViewController.showVipFrame(null)
                    }
                })
            }

        } else if (playEvent == 100) {
            Logger.debug(TAG, "stopChannelReceiving(onChannelPlayEvent)($channelKey)")
            yukiLiveService!!.stopChannelReceiving(channelKey)
        } else if (playEvent == 2) {
            updateCollabo()
        }
    }

    override fun onCollaboBufferDurationChanged(durationMs: Int) {
        Logger.debug("yuki_log", "onCollaboBufferDurationChanged " + durationMs)
        checkBufferDurationPopup(durationMs)
    }

    /**
     * Keeps the text form for the overlay and passes the raw code on to checkSessionStatus.
     */
    override fun onCollaboStatusChanged(sessionStatus: Int) {
        this.sessionStatus = YukiLiveConstants.SessionStatus.convert(sessionStatus)
        Logger.debug(TAG, "onCollaboStatusChanged:" + this.sessionStatus)

        checkSessionStatus(sessionStatus)
    }

    /**
     * Reason 0 is ignored. Any other reason hides the network notification and opens the
     * resume-or-end dialog on the main thread.
     */
    override fun onCollaboClosed(reason: Int) {
        Logger.debug(TAG, "onCollaboStatusChanged:" + YukiLiveConstants.CloseReason.convert(reason))
        if (reason != 0) {
            handler.post(object : Runnable {
                override fun run() {
                    hideNetworkNotification.run()
                    resumeProcessWithAsking()
                }
            })
        }
    }

    override fun onCollaboCauseError(errorCode: Int) {
        Logger.debug(TAG, "onCollaboCauseError:" + YukiLiveConstants.ErrorCode.convert(errorCode))
    }


    companion object {
        private val TAG = "GuestCallFragment"

        private val ARG_PLAYINFO_INFO = "arg.playInfo"
        private val ARG_GUESTCALL_INFO = "arg.recieveUrls"

        /**
         * Cap on receiving channels and default channel timeout in seconds, used by
         * createChannelParam.
         */
        private val DEFAULT_COLLABO_COUNT = 10
        private val DEFAULT_TIMEOUT_SEC = 4

        /**
         * Fling limits compared against raw MotionEvent coordinates and GestureDetector velocity
         * in onFling.
         */
        private val SWIPE_MAX_OFF_PATH = 250
        private val SWIPE_MIN_DISTANCE = 120
        private val SWIPE_THRESHOLD_VELOCITY = 200

        /**
         * Any instance already found under TAG is closed before the new one is added. The two
         * infos travel as serializable arguments, and commitAllowingStateLoss does not throw if
         * the host's state was already saved.
         */
        @JvmStatic
        fun show(targetFragment: Fragment, chatFragmentId: Int, playInfoView: PlayInfoView, guestStreamPlayInfoView: GuestStreamPlayInfoView) {
            val chatFragment = getCurrentFragment(targetFragment)
            if (chatFragment != null) {
                Logger.debug(TAG, "close previous fragment")
                chatFragment.close()
            }

            val bundle = Bundle()
            val gcf = GuestCallFragment()
            bundle.putSerializable(ARG_PLAYINFO_INFO, playInfoView)
            bundle.putSerializable(ARG_GUESTCALL_INFO, guestStreamPlayInfoView)
            gcf.arguments = bundle
            targetFragment.childFragmentManager.beginTransaction()
                    .add(chatFragmentId, gcf,
                            TAG).commitAllowingStateLoss()
            LineCastApp.getEventTracker().logPage("Guest Recorder")
            LineCastApp.getEventTracker().logScreenView("Guest Recorder", playInfoView.playUrl, LineCastApp.getSession().getUserId(), playInfoView.stream.streamId, null, null, null, null)
        }

        /**
         * Returns null when the target fragment is not available, or when no fragment is
         * registered under TAG in its child fragment manager.
         */
        @JvmStatic
        fun getCurrentFragment(targetFragment: Fragment): GuestCallFragment? {
            return if (ActivityStateChecker.isAvailable(targetFragment)) targetFragment.childFragmentManager.findFragmentByTag(TAG) as GuestCallFragment?
            else null
        }
    }
}
