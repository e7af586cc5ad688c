/*
 * Runs a muted test broadcast through RecorderManager's service and plays the same stream back in
 * an embedded CommonPlayerFragment, inside a full-screen, transparent dialog. onActivityCreated
 * sizes the window, adds the player, starts a TimeUpdater whose ticks refresh a three-level
 * transfer indicator, and posts a START RecordingEvent. Each onResume schedules the broadcast
 * start 100 ms later. Player callbacks toggle a reload overlay, arm a 10-second buffering timeout
 * and schedule player reloads, while broadcaster callbacks can reload the player or show a
 * resume/end prompt. onDestroyView undoes all of this and posts STOP, so recorderManager, width
 * and height must be set before the fragment is shown.
 */
package com.linecorp.linecast.p7creator2.testing

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.extension.convert
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7creator.pk.TimeUpdater
import com.linecorp.linecast.p7creator2.BroadcastingMainViewModel
import com.linecorp.linecast.p7creator2.RecorderManager
import com.linecorp.linecast.player.CommonPlayerFragment
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.yuki.debugging.debug.DebugState
import com.linecorp.live.R
import com.linecorp.videoplayer.VideoPlayer
import com.linecorp.yuki.live.android.YukiLiveConstants
import com.linecorp.yuki.live.android.YukiLiveCore
import com.linecorp.yuki.live.android.model.BroadcastInfo
import org.greenrobot.eventbus.EventBus

class TestRecordingLayerFragment : DialogFragment(), TimeUpdater.TimeUpdateListener,
    CommonPlayerFragment.PlayerControllerEventListener, YukiLiveCore.YukiLiveEventListener {

    /**
     * Posted on the default EventBus: START from onActivityCreated and STOP from onDestroyView,
     * one of each per view lifetime.
     */
    class RecordingEvent(val type: EventType) {
        enum class EventType { START, STOP }
    }
    companion object {
        private const val TAG = "TestRecordingLayerFragment"
    }

    /**
     * Must be assigned before onResume, onDestroyView or a TimeUpdater tick, since all of them
     * read it; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var recorderManager: RecorderManager

    /**
     * Copied into the dialog window's attributes once, in onActivityCreated, so changes made after
     * that have no effect on the window.
     */
    var width: Int = 0
    var height: Int = 0

    /**
     * Main-looper handler that carries the delayed start and moves broadcaster callbacks onto the
     * main thread; onDestroyView clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The on-air check stops a second start when the fragment resumes while a broadcast is still
     * running.
     */
    private val startRunnable = Runnable {
        if (!isTestRecordRunning) startTestRecording()
    }

    private var commonPlayerFragment: CommonPlayerFragment? = null
    /**
     * Looked up again on every access from the activity scope; it is null while detached, which
     * turns startTestRecording and reloadPlayer into no-ops.
     */
    private val viewModel: BroadcastingMainViewModel? get() = activity?.let { ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java) }

    /**
     * Non-null only while the resume/end prompt is showing; the dismiss listener clears it, so at
     * most one prompt exists at a time.
     */
    private var resumeDialog: Dialog? = null

    /**
     * Fires 10,000 ms after the latest onBuffering unless a playing, paused, completion or error
     * callback cancels it first; it then stops the player and shows the stopped image instead of
     * the spinner.
     */
    val bufferingRunnable = Runnable {
        commonPlayerFragment?.stopPlayer()
        showReloadContainer(false)
    }
    val bufferingHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_test_recording_layer, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            // FLAG_FULLSCREEN is both the value and the mask, so only the fullscreen bit is
            // changed.
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        }
        // Touches outside the window do not close the dialog, so it closes only through onClose or
        // the End choice of the prompt.
        dialog.setCanceledOnTouchOutside(false)
        SystemUiUtils.applyImmersiveToDialog(dialog)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A dim amount of 0 stops the area behind the sized window from being darkened.
        dialog?.window?.let { dw ->
            val params = dw.attributes
            params.dimAmount = 0f
            params.width = width
            params.height = height
            dw.attributes = params
        }

        initView()

        val currentTimeMilli = System.currentTimeMillis()
        val newUpdater = TimeUpdater()
        // The range ends 6,000,000 ms after the current time; each tick reaches onUpdateTime,
        // which only refreshes the gauge.
        newUpdater.setRange(currentTimeMilli, currentTimeMilli + 6000000L, 0L)
        newUpdater.setListener(this)
        newUpdater.start()
        timeUpdater = newUpdater

        EventBus.getDefault().post(RecordingEvent(RecordingEvent.EventType.START))
    }

    override fun onDestroyView() {
        // The updater is stopped and unhooked first so that no tick reaches updateUI after the
        // view is gone.
        timeUpdater?.run {
            stop()
            setListener(null)
        }
        commonPlayerFragment?.setPlayerControllerEventListener(null)
        // Stopping here also hands live events back to recorderManager, so the broadcaster never
        // keeps calling into a destroyed fragment.
        stopTestRecording()
        EventBus.getDefault().post(RecordingEvent(RecordingEvent.EventType.STOP))
        // Passing null removes every pending callback and message, including startRunnable and any
        // posted encoder-error or close handling.
        handler.removeCallbacksAndMessages(null)
        bufferingHandler.removeCallbacks(bufferingRunnable)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-apply immersive mode to the dialog window.
        SystemUiUtils.setDialogImmersiveMode(dialog)

        // Starting is deferred by 100 ms after resume; an earlier pending start is cancelled and
        // nothing is started while a test broadcast is already running.
        handler.removeCallbacks(startRunnable)
        handler.postDelayed(startRunnable, 100)
    }

    private fun initView() {
        // view!! relies on onCreateView having returned the inflated layout before
        // onActivityCreated calls this.
        view!!.findViewById<ImageView>(ViewIds.button_close).setOnClickListener { onClose() }

        val playerFragment = CommonPlayerFragment()
        playerFragment.playOnReady = true
        playerFragment.setPlayerControllerEventListener(this)
        // commitAllowingStateLoss lets the player be added even when the state has already been
        // saved; playOnReady makes it start playback without a separate play call.
        childFragmentManager
            .beginTransaction()
            .add(R.id.player_container, playerFragment, TAG)
            .commitAllowingStateLoss()
        commonPlayerFragment = playerFragment
    }

    private val isTestRecordRunning get() = recorderManager.isBroadcastingOnAir

    private fun startTestRecording() {
        // The start returns silently when the view model, onAirVerifyInfo or testStreamSetting is
        // missing, and also when the service is null.
        val testStreamSettingView = viewModel?.onAirVerifyInfo?.testStreamSetting ?: return
        val listener: YukiLiveCore.YukiLiveEventListener = this
        recorderManager.service?.let { yukiService ->
            Logger.log("RecorderManagerNew2", "startTestRecording testStreamSettingView:$testStreamSettingView")
            val broadcastInfo = BroadcastInfo().apply {
                url = testStreamSettingView.rtmpUrl
            }
            val qualitySetting = testStreamSettingView.quality
            // The preset is applied to the encoder, the camera frame rate and the debug state
            // before broadcasting starts, so the stream opens with these settings.
            val encoderPreset = qualitySetting.convert().also {
                yukiService.updateEncoderPreset(it)
                yukiService.cameraEffectService.setMode(it.videoFps)
                yukiService.cameraEffectService.stickerService.enableContentPublishLevel(true)
                DebugState.ensureInstance().setEncoderPreset(it)
            }
            // Adaptive bitrate is changed only when abp is set; a missing minimum bitrate is
            // passed as 0.
            qualitySetting.abp?.let { abpEnable ->
                yukiService.enableAdaptiveBitrateControl(abpEnable, qualitySetting.abpMinVideoBitrate ?: 0)
                DebugState.getInstance().setUseAdaptiveBitrate(abpEnable)
            }
            // The test stream is muted, and isTestBroadcasting is raised before startBroadcasting;
            // this fragment becomes the live event listener only after the start call.
            yukiService.setMute(true)
            recorderManager.isTestBroadcasting = true
            yukiService.startBroadcasting(broadcastInfo)
            yukiService.setLiveEventListener(listener)
        }
    }

    private fun stopTestRecording() {
        // Undoes startTestRecording step by step: stops, unmutes, clears the test flag and gives
        // live events back to recorderManager; nothing happens when the service is null.
        recorderManager.service?.let { yukiService ->
            Logger.log("RecorderManagerNew2", "stopTestRecording")
            yukiService.stopBroadcasting()
            yukiService.setMute(false)
            recorderManager.isTestBroadcasting = false
            yukiService.setLiveEventListener(recorderManager)
        }
    }

    private fun resumeProcess() {
        // An open prompt makes repeated encoder errors or closes return here without stacking
        // dialogs.
        if (resumeDialog != null) return

        Logger.log(TAG, "resumeProcess")
        resumeDialog = UiUtil.showInformWithCallbacks(
            context,
            getString(R.string.recording_error_network_lessthan5min),
            object : LabeledRunnable(R.string.recording_suspend_resume) {
                // Resume calls startTestRecording directly, without the on-air check that
                // startRunnable applies.
                override fun run() {
                    startTestRecording()
                }
            },
            object : LabeledRunnable(R.string.recording_suspend_end) {
                override fun run() {
                    onClose()
                }
            }
        ).also {
            it.setOnDismissListener { resumeDialog = null }
        }
    }

    fun onClose() {
        // Allowing state loss lets the close work even after onSaveInstanceState has run.
        dismissAllowingStateLoss()
    }

    fun reloadPlayer() {
        // The player is restarted on the same rtmpUrl the test broadcast pushes to, so playback
        // shows the broadcast's own output.
        viewModel?.onAirVerifyInfo?.testStreamSetting?.let {
            val rtmpUrl = it.rtmpUrl
            commonPlayerFragment?.let {
                it.stopPlayer()
                it.preparePlayer(rtmpUrl)
            }
        }
    }

    private var timeUpdater: TimeUpdater? = null

    /**
     * Time and duration are ignored; every tick only refreshes the transfer gauge.
     */
    override fun onUpdateTime(timeUpdater: TimeUpdater, time: Long, duration: Long) {
        updateUI()
    }

    private fun updateUI() {
        if (!FragmentUtils.isActive(this)) return
        // With no broadcast on air the gauge is forced to 0, which shows the weak label.
        if (isTestRecordRunning) {
            updateTranferUI(recorderManager.service?.transferGauge ?: 0)
        } else {
            updateTranferUI(0)
        }
    }

    private fun updateTranferUI(transferGauge: Int) {
        // Exactly one of three labels stays visible: 0..33 is weak, 34..66 is normal, and anything
        // else is strong, e.g. 50 gives normal, 67 gives strong, and -1 also falls to strong.
        when (transferGauge) {
            in 0..33 -> {
                view!!.findViewById<TextView>(ViewIds.transfer_weak).visibility = View.VISIBLE
                view!!.findViewById<TextView>(ViewIds.transfer_normal).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(ViewIds.transfer_strong).visibility = View.INVISIBLE
            }
            in 34..66 -> {
                view!!.findViewById<TextView>(ViewIds.transfer_weak).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(ViewIds.transfer_normal).visibility = View.VISIBLE
                view!!.findViewById<TextView>(ViewIds.transfer_strong).visibility = View.INVISIBLE
            }
            else -> {
                view!!.findViewById<TextView>(ViewIds.transfer_weak).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(ViewIds.transfer_normal).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(ViewIds.transfer_strong).visibility = View.VISIBLE
            }
        }
    }

    /**
     * true shows the buffering spinner, false shows the stopped image; either way the container is
     * made visible, and nothing happens when the fragment is not active.
     */
    private fun showReloadContainer(showBufferingProgress: Boolean) {
        if (!FragmentUtils.isActive(this)) return
        view!!.findViewById<FrameLayout>(ViewIds.player_reload_container).visibility = View.VISIBLE
        if (showBufferingProgress) {
            view!!.findViewById<ProgressBar>(ViewIds.buffering_progress).visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(ViewIds.image_player_stopped).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<ProgressBar>(ViewIds.buffering_progress).visibility = View.INVISIBLE
            view!!.findViewById<FrameLayout>(ViewIds.image_player_stopped).visibility = View.VISIBLE
        }
    }

    private fun hideReloadContainer() {
        if (!FragmentUtils.isActive(this)) return
        view!!.findViewById<ProgressBar>(ViewIds.buffering_progress).visibility = View.INVISIBLE
        view!!.findViewById<FrameLayout>(ViewIds.player_reload_container).visibility = View.INVISIBLE
        view!!.findViewById<FrameLayout>(ViewIds.image_player_stopped).visibility = View.INVISIBLE
    }

    /**
     * Reload callers that give no delay wait 200 ms.
     */
    private fun recoverPlayer() = recoverPlayer(200)

    private fun recoverPlayer(delay: Long) {
        // Reloads only while a broadcast is on air and a view exists; the activity check is
        // repeated when the delayed block runs, since the fragment may have closed in between.
        if (!isTestRecordRunning) return

        view ?: return
        view!!.postDelayed({
            if (!FragmentUtils.isActive(this)) return@postDelayed

            reloadPlayer()
        }, delay)
    }

    override fun onPlayerReady(playerController: CommonPlayerFragment, player: VideoPlayer) {
    }

    override fun onPrepared(playerController: CommonPlayerFragment, player: VideoPlayer) {
    }

    override fun onBuffering(playerController: CommonPlayerFragment, player: VideoPlayer) {
        showReloadContainer(true)
        // Removing before posting restarts the timeout, so the 10,000 ms count from the latest
        // buffering event and not the first.
        bufferingHandler.removeCallbacks(bufferingRunnable)
        bufferingHandler.postDelayed(bufferingRunnable, 10000)
    }

    override fun onPlaying(playerController: CommonPlayerFragment, player: VideoPlayer) {
        hideReloadContainer()
        bufferingHandler.removeCallbacks(bufferingRunnable)
    }

    override fun onUpdatePosition(
        playerController: CommonPlayerFragment,
        playingTime: Long,
        currentPosition: Long,
        duration: Long
    ) {
    }

    override fun onPaused(playerController: CommonPlayerFragment, player: VideoPlayer) {
        showReloadContainer(false)
        bufferingHandler.removeCallbacks(bufferingRunnable)
    }

    override fun onCompletion(playerController: CommonPlayerFragment, player: VideoPlayer) {
        showReloadContainer(false)
        bufferingHandler.removeCallbacks(bufferingRunnable)
        // Completion, error and I/O error all end the same way: stopped image, cancelled timeout
        // and a reload 200 ms later if the broadcast is still on air.
        recoverPlayer()
    }

    override fun onError(playerController: CommonPlayerFragment, player: VideoPlayer, errorMessage: String) {
        showReloadContainer(false)
        bufferingHandler.removeCallbacks(bufferingRunnable)
        recoverPlayer()
    }

    override fun onIOError(playerController: CommonPlayerFragment, player: VideoPlayer, errorMessage: String) {
        showReloadContainer(false)
        bufferingHandler.removeCallbacks(bufferingRunnable)
        recoverPlayer()
    }

    override fun onVideoSizeChanged(
        playerController: CommonPlayerFragment,
        width: Int,
        height: Int,
        pixelWidthHeightRatio: Float
    ) {
    }

    override fun onShouldStartPlayback(
        playerController: CommonPlayerFragment,
        bufferedDurationMs: Long,
        rebuffering: Boolean,
        startPlayback: Boolean
    ) {
    }

    override fun onShouldContinueLoading(
        playerController: CommonPlayerFragment,
        bufferedDurationMs: Long,
        bufferTimeState: String,
        targetBufferSizeReached: Boolean,
        isBuffering: Boolean
    ) {
    }

    override fun onTracksSelected(
        playerController: CommonPlayerFragment,
        targetBufferSize: Long,
        minBufferMs: Long,
        maxBufferMs: Long,
        bufferForPlaybackMs: Long,
        bufferForPlaybackAfterRebufferMs: Long
    ) {
    }

    override fun onFpsChanged(playerFragment: CommonPlayerFragment, oldFps: Int, newFps: Int) {
    }

    override fun onBroadcastSessionStatusChanged(status: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastSessionStatusChanged: ${YukiLiveConstants.SessionStatus.convert(status)}")
        DebugState.getInstance().setSessionStatus(YukiLiveConstants.SessionStatus.convert(status))
        // Only status value 3 triggers a player reload; every status is logged and sent to the
        // debug state.
        if (status == 3) {
            recoverPlayer()
        }
    }

    override fun onBroadcastBufferDurationChanged(duration: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastBufferDurationChanged: $duration")
    }

    override fun onBroadcastError(errorCode: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastError: ${YukiLiveConstants.ErrorCode.convert(errorCode)}")
    }

    override fun onChangeLowEncoderPreset() {
        Logger.log(TAG, "YukiLiveEventListener::onChangeLowEncoderPreset")
    }

    override fun onBroadcastEncoderError() {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastEncoderError")
        // The view work is posted to the main-looper handler, so it runs on the main thread
        // whatever thread delivers the error, and onDestroyView can still cancel it.
        handler.post {
            showReloadContainer(false)
            updateUI()
            resumeProcess()
        }
    }

    override fun onBroadcastClosed(reason: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastClosed: ${YukiLiveConstants.CloseReason.convert(reason)}")
        // The player is stopped at once; the UI update is posted to the main thread, and only a
        // nonzero reason opens the resume/end prompt, while reason 0 leaves the stopped image
        // showing.
        commonPlayerFragment?.stopPlayer()
        handler.post {
            showReloadContainer(false)
            updateUI()
            if (reason != 0) {
                resumeProcess()
            }
        }
    }
}
