/*
 * Wraps a live-streaming service so a screen can show a camera preview, push an encoded broadcast
 * to a streaming URL and react to session, collaboration-channel, camera and volume events.
 * initLive (video) or reinitForAudioOnlyMode (audio) builds the parameters, creates the service
 * and registers this object as its listeners. release unregisters everything and drops the
 * service, and both reinit paths call it first. Most engine callbacks are reposted through a
 * main-looper Handler to the single RecorderListener, and buffering on/off is timed there with two
 * shared Runnables. startBroadcasting takes its encoder preset from server-supplied quality, or
 * from debug preferences turned into presets by the companion object when a preference asks for
 * that.
 */
package com.linecorp.linecast.p7creator2

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.linecorp.andromeda.render.view.RenderTextureView
import com.linecorp.linecast.apiclient.p7model.AudioQualityView
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.extension.convert
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7creator.common.StreamQuality
import com.linecorp.linecast.p7creator.filtersticker.FilterType
import com.linecorp.linecast.prototype.VoiceEffectListFragment
import com.linecorp.linecast.util.BitmapUtils
import com.linecorp.linecast.util.PhotoPathUtils
import com.linecorp.linecast.yuki.FaceTriggerDispatcher
import com.linecorp.linecast.yuki.debugging.debug.DebugInfoTextView
import com.linecorp.linecast.yuki.debugging.debug.DebugPreferences
import com.linecorp.linecast.yuki.debugging.debug.DebugState
import com.linecorp.yuki.andromeda.video.filter.FilterScene
import com.linecorp.yuki.base.android.DebugLog
import com.linecorp.yuki.base.android.YukiDebugService
import com.linecorp.yuki.camera.effect.android.CameraEffectListener
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService
import com.linecorp.yuki.camera.effect.android.preview.ContentVideoFilter
import com.linecorp.yuki.camera.effect.android.model.EffectConfig
import com.linecorp.yuki.camera.effect.android.model.EffectItem
import com.linecorp.yuki.camera.effect.android.model.EffectOptions
import com.linecorp.yuki.camera.effect.android.model.StickerItem
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents
import com.linecorp.yuki.content.android.ContentService
import com.linecorp.yuki.content.android.common.Dimensions
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType
import com.linecorp.yuki.effect.android.YukiEffectService
import com.linecorp.yuki.live.android.YukiLiveConstants.ChannelPlayEvent
import com.linecorp.yuki.live.android.YukiLiveConstants.CloseReason
import com.linecorp.yuki.live.android.YukiLiveConstants.ErrorCode
import com.linecorp.yuki.live.android.YukiLiveConstants.SessionStatus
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
import java.io.File
import java.nio.ByteBuffer

/**
 * Implements five listener interfaces so that one instance can be handed to the live service, its
 * camera effect service and the face-trigger dispatcher.
 */
internal class RecorderManager : FaceTriggerDispatcher.OnFaceTriggerListener, CameraEffectListener, YukiLiveCore.YukiLiveEventListener, YukiLiveService.YukiBroadcastVolumeListener, YukiLiveService.YukiLiveCollaboEventListener {

    /**
     * Null until an init path creates it and again after release; nearly every method checks it
     * and returns early or falls back to a default.
     */
    var service: YukiLiveService? = null

    /**
     * Assigned right after the service in both init paths, so startBroadcasting, which first
     * returns when service is null, only reads it once it is set.
     */
    internal lateinit var debugPreferences: DebugPreferences
    /**
     * Empty means no name has been picked yet; getCaptureImagePath fills it and release empties
     * it, so each new session gets a new timestamped name.
     */
    private var captureFileName: String = ""

    private var debugPanel: DebugInfoTextView? = null
    /**
     * Read by posted runnables at the moment they run, so anything still queued when release
     * clears this is delivered to nobody.
     */
    private var listener: RecorderListener? = null
    /**
     * One-shot result slot for a still capture: both picture callbacks null it before posting, so
     * a callback that is set here is invoked at most once.
     */
    internal var pendingCaptureCallback: ((Bitmap?) -> Unit)? = null

    /**
     * Raw status from the most recent onCollaboStatusChanged.
     */
    private var collaboStatus: Int = 0
    /**
     * Last volume handed to the listener; onBroadcastVolume compares against it so repeated equal
     * readings are not reposted. Starting at 0 means a first reading of 0 is not sent.
     */
    private var broadcastVolume: Int = 0


    /**
     * Null when there is no service or when its camera effect service is some other type; every
     * camera call below goes through this safe cast.
     */
    internal val cameraService: CommonCameraEffectService?
        get() = (this.service?.cameraEffectService as? CommonCameraEffectService)

    /**
     * False when there is no service or no preset yet; pause, resume and their log lines branch on
     * it.
     */
    val isAudioOnly: Boolean
        get() = this.service?.encoderPreset?.isAudioOnly ?: false

    /**
     * Everything posted here runs on the main thread. Only because the buffering Runnables are
     * posted to this handler can removeCallbacks cancel one that is still pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Built around this object and installed as the camera service's face-trigger listener in
     * initLive.
     */
    private val cameraListener = FaceTriggerDispatcher(this)

    /**
     * Kept as a field so that the same instance can be removed: status 4 schedules it 2000 ms
     * ahead, while statuses 3 and 6 and release cancel it.
     */
    private val bufferingOnTask = Runnable {
        listener?.onBufferingChanged(true)
    }

    /**
     * Posted without delay by status 6 and by short buffer durations; it is never removed from the
     * handler.
     */
    private val bufferingOffTask = Runnable {
        listener?.onBufferingChanged(false)
    }

    /**
     * Returns false when the factory cannot prepare or creates no service. The listener is stored
     * before those checks, so it stays set even when init fails.
     */
    fun initLive(activity: AppCompatActivity, listener: RecorderListener, container: FrameLayout): Boolean {
        Logger.log(TAG, "init")

        this.listener = listener
        if (!YukiLiveServiceFactory.prepare(activity)) {
            return false
        }
        val service = YukiLiveServiceFactory.createLiveSerivce() ?: return false
        this.service = service
        this.debugPreferences = DebugPreferences(activity)

        val defaultValues = this.debugPreferences.defaultValues
        // Boolean.valueOf is true only for the text "true" in any case, so a missing or other
        // value selects the MIDDLE preset.
        val useCustomEncodePreset = java.lang.Boolean.valueOf(defaultValues["use.custom.encode.preset"])

        val encoderPreset =
            if (!useCustomEncodePreset) StreamQuality.MIDDLE.createPreset() else buildEncoderPreset(defaultValues, false)
        // The collaboration preset always comes from the COLLABO quality, whatever the debug
        // preferences say.
        val collaboEncoderPreset = StreamQuality.COLLABO.createPreset()

        val cameraParam = createCameraParam()
        val effectParam = createEffectParam()
        val channelParam = createChannelParam()

        val liveParam = LiveParam()
        liveParam.encoderPreset = encoderPreset
        liveParam.cameraParam = cameraParam
        liveParam.effectParam = effectParam
        liveParam.channelParam = channelParam
        liveParam.collaboEncoderPreset = collaboEncoderPreset
        liveParam.isAdaptiveBitrateEnabled = true

        val contentVideoFilter = ContentVideoFilter(ContentService.LIVE_DE)
        contentVideoFilter.release()

        // A single content filter scene is passed to initialize alongside the preview.
        val filterSet = arrayListOf<FilterScene>(contentVideoFilter)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val preview = RenderTextureView(activity)
        preview.layoutParams = params

        // Clearing the container first means that re-running initLive through reinitForVideoMode
        // leaves only the new preview view inside it.
        container.removeAllViews()
        container.addView(preview)

        this.verifyDebugPreferences()

        // The preview is attached before initialize. The voice effect is reset, the preset is
        // applied again and the listeners are registered afterwards; the volume listener is
        // registered only in the audio-only path.
        service.initialize(activity, liveParam, filterSet, preview)
        service.setVoiceEffectType(VoiceEffectListFragment.NONE_SELECT_EFFECT)
        service.updateEncoderPreset(encoderPreset)
        service.setLiveEventListener(this)
        service.setCollaboEventListener(this)

        // Runs only when the camera service is a CommonCameraEffectService. Setting the fps from
        // the preset keeps capture at the encoded frame rate, and the capture path stays fixed for
        // the session.
        this.cameraService?.let {
            it.screenRatio = CaptureIntents.AspectRatio2.RATIO_16x9
            it.setFps(encoderPreset.videoFps)
            it.getStickerService().enableContentPublishLevel(true)
            it.setCameraEffectListener(this)
            it.setFaceTriggerListener(this.cameraListener)
            it.setCapturePath(this.getCaptureImagePath(activity))

            val cameraDimensions = Dimensions(it.getPreviewWidth(), it.getPreviewHeight())
            DebugState.getInstance().setContentStatus(cameraDimensions)
        }

        // Comes after the camera block because applyDlKitSettings works through cameraService.
        this.applyDlKitSettings(defaultValues)

        return true
    }

    /**
     * initLive's result is ignored; when it fails, service stays null after release, so the resume
     * call is skipped.
     */
    fun reinitForVideoMode(activity: AppCompatActivity, listener: RecorderListener, container: FrameLayout) {
        Logger.log(TAG, "reInitForVideoMode")
        this.release()
        this.initLive(activity, listener, container)
        service?.resume()
    }

    /**
     * Same teardown as video mode, but with no preview view and no camera, effect or channel
     * params. A failed prepare returns quietly, leaving service null and the listener set, while a
     * null service throws RuntimeException.
     */
    fun reinitForAudioOnlyMode(activity: FragmentActivity, listener: RecorderListener) {
        Logger.log(TAG, "reInitForAudioOnlyMode")
        this.release()

        this.listener = listener

        val ctx: Context = activity

        if (!YukiLiveServiceFactory.prepare(ctx)) {
            return
        }

        this.service = YukiLiveServiceFactory.createLiveSerivce() ?: throw RuntimeException("createLiveSerivce failed")
        this.debugPreferences = DebugPreferences(ctx)

        val defaultValues = this.debugPreferences.defaultValues
        val recordEnabled = java.lang.Boolean.valueOf(defaultValues["broadcast.debug.record.enabled"])
        // A record directory is built only when the preference reads "true"; otherwise DebugParam
        // receives null.
        val debugRecordPath = if (recordEnabled)
            activity.getExternalFilesDir(null).absolutePath + "/yuki/record"
        else
            null

        val debugParam = DebugParam(debugRecordPath)
        this.service?.setDebugParam(debugParam)
        DebugState.getInstance().setDebugParam(debugParam)

        val enableLog = java.lang.Boolean.valueOf(defaultValues["log.enabled"])
        // The same log.enabled flag switches both DebugLog and YukiDebugService, which also
        // receives the type, level and address preferences.
        DebugLog.setEnabled(enableLog)
        YukiDebugService.configure(enableLog, defaultValues["log.type"], defaultValues["log.level"], defaultValues["log.address"])

        // The audio preset is fixed here rather than read from preferences; startBroadcasting may
        // replace it later with the server's audioQuality.
        val encoderPreset = AudioQualityView(64000).convert()
        val liveParam = LiveParam()
        liveParam.encoderPreset = encoderPreset

        val contentVideoFilter = ContentVideoFilter(ContentService.LIVE_DE)
        contentVideoFilter.release()

        val filterSet = arrayListOf<FilterScene>(contentVideoFilter)
        this.service?.initialize(activity, liveParam, filterSet, null)
        this.service?.setVoiceEffectType(VoiceEffectListFragment.NONE_SELECT_EFFECT)
        this.service?.updateEncoderPreset(encoderPreset)
        this.service?.setLiveEventListener(this)
        // Only this path registers the volume listener, so onBroadcastVolume fires in audio-only
        // mode and not after initLive.
        this.service?.setBroadcastVolumeListener(this, 200)
    }

    /**
     * Clears the listener first so that queued posts become no-ops, cancels a pending
     * buffering-on, and unregisters every listener before the service itself is released.
     */
    fun release() {
        Logger.log(TAG, "release")

        this.listener = null
        this.handler.removeCallbacks(this.bufferingOnTask)

        this.service?.run {
            this.setLiveEventListener(null)
            this.setCollaboEventListener(null)
            this.setBroadcastVolumeListener(null, 0)

            // The this@RecorderManager label is needed because inside service.run, this means the
            // service, while cameraService is a property of the manager.
            this@RecorderManager.cameraService?.run {
                this.setCameraEffectListener(null)
                this.setFaceTriggerListener(null)
                this.setStickerDownloadListener(null)
            }

            // Inside run this calls the service's own release, not RecorderManager.release, so
            // there is no recursion.
            this.release()
        }
        this.service = null

        this.debugPanel = null
        this.captureFileName = ""
    }

    /**
     * In audio-only mode nothing is stopped, so an audio broadcast keeps running while the screen
     * is paused; in video mode broadcasting stops before the service is paused.
     */
    fun pause() {
        val service = this.service ?: return

        Logger.log(TAG, "pause audioMode:$isAudioOnly")
        if (!this.isAudioOnly) {
            service.stopBroadcasting()
            service.pause()
        }
    }

    /**
     * Only resumes the service; broadcasting that pause stopped stays stopped until
     * startBroadcasting is called again.
     */
    fun resume() {
        val service = this.service ?: return

        Logger.log(TAG, "resume audioMode:$isAudioOnly")
        if (!this.isAudioOnly) {
            service.resume()
        }
    }

    fun isBroadcastingOnAir(): Boolean {
        return this.service?.isBroadcastingOnAir() ?: false
    }

    /**
     * Reports true when there is no camera service at all, as in audio-only mode.
     */
    fun isCameraReady(): Boolean {
        return this.cameraService?.isReady ?: true
    }

    fun setRadioMode(broadcastMute: Boolean, thumbnail: Bitmap?) {
        this.service?.setRadioMode(broadcastMute, thumbnail)
    }

    fun setMute(mute: Boolean) {
        this.service?.setMute(mute)
    }

    /**
     * Does nothing without a service or while already on air. Otherwise it applies a preset from
     * one of three sources (server audio quality, server video quality or debug preferences)
     * before starting.
     */
    fun startBroadcasting(streamingUrlInfo: StreamingUrlInfo, isAudioOnly: Boolean) {
        val service = this.service ?: return

        if (this.isBroadcastingOnAir()) {
            Logger.log(TAG, "startBroadCasting(${streamingUrlInfo.rtmpUrl}) - skip isBroadcastingOnAir")
            return
        }

        val values = this.debugPreferences.defaultValues
        val useCustomEncodePreset = java.lang.Boolean.valueOf(values["use.custom.encode.preset"])
        Logger.log(TAG, "startBroadCasting(${streamingUrlInfo.rtmpUrl}) useDebugPreset:$useCustomEncodePreset urlInfo: $streamingUrlInfo")

        val broadcastInfo = BroadcastInfo()
        broadcastInfo.url = streamingUrlInfo.rtmpUrl

        var encoderPreset: EncoderPreset?
        if (!useCustomEncodePreset) {
            // When the server sends no audioQuality, the service keeps whatever preset it already
            // holds, such as the fixed audio-only one.
            if (isAudioOnly) {
                encoderPreset = streamingUrlInfo.audioQuality?.convert()
                if (encoderPreset != null) {
                    service.updateEncoderPreset(encoderPreset)
                    DebugState.ensureInstance().setEncoderPreset(encoderPreset)
                }
            } else {
                val quality = streamingUrlInfo.quality
                // A null quality leaves both the preset and the adaptive bitrate setting
                // unchanged. Adaptive bitrate is touched only when abp is present, with a missing
                // minimum sent as 0.
                if (quality != null) {
                    encoderPreset = quality.convert()
                    service.updateEncoderPreset(encoderPreset)
                    DebugState.ensureInstance().setEncoderPreset(encoderPreset)
                    this.cameraService?.let {
                        it.setFps(encoderPreset!!.videoFps)
                    }
                    val abp = quality.abp
                    if (abp != null) {
                        val abpMinVideoBitrate = quality.abpMinVideoBitrate
                        service.enableAdaptiveBitrateControl(abp, abpMinVideoBitrate ?: 0)
                        DebugState.getInstance().setUseAdaptiveBitrate(abp)
                    }
                }
            }
        } else {
            // In the debug path, adaptive bitrate follows its own preference with a minimum of 0,
            // and the preset is built from the same preference map.
            val useAbp = java.lang.Boolean.valueOf(values["broadcast.adaptive_bitrate_publishing.enabled"])
            service.enableAdaptiveBitrateControl(useAbp, 0)
            DebugState.getInstance().setUseAdaptiveBitrate(useAbp)
            encoderPreset = buildEncoderPreset(values, isAudioOnly)
            service.updateEncoderPreset(encoderPreset)
            this.cameraService?.let {
                it.setFps(encoderPreset.videoFps)
            }

            DebugState.ensureInstance().setEncoderPreset(encoderPreset)
        }

        // Only the URL goes into BroadcastInfo; the preset reaches the service through
        // updateEncoderPreset beforehand.
        service.startBroadcasting(broadcastInfo)
        DebugState.getInstance().setBroadcastUrl(broadcastInfo.url)
    }

    fun stopBroadcasting() {
        this.service?.run {
            Logger.log(TAG, "stopBroadcasting")
            this.stopBroadcasting()
        }
    }

    fun setBtestFlag(enable: Boolean) {
        // Embeds enable as the text true or false inside a small JSON object string.
        this.service?.setExtraLog(" { \"btest\":\"$enable\" } ")
    }

    fun stopCollaboBroadcasting() {
        val service = this.service ?: return

        Logger.log(TAG, "stopCollaboBroadcasting")
        service.stopCollaboBroadcasting()
        // Clears the collaboration URL shown in debug state once the collaboration stream is
        // stopped.
        DebugState.getInstance().setCollaboUrl(null)
    }

    private fun verifyDebugPreferences() {
        val defaultValues = this.debugPreferences.defaultValues
    }

    /**
     * Segmentation preference on: the bundled model asset path is enabled with the async flag;
     * off: segmentation is disabled. Without a camera service only the debug label is updated.
     */
    private fun applyDlKitSettings(values: Map<String, String>) {
        val isSegmentationEnabled = java.lang.Boolean.valueOf(values["debug.dlkit.segmentation.enabled"])
        val isSegAsyncEnabled = java.lang.Boolean.valueOf(values["debug.dlkit.seg.async.enabled"])
        if (isSegmentationEnabled) {
            this.cameraService?.let {
                it.enableSegmentation("seg/seg_unet_1.1.0.tflite", isSegAsyncEnabled)
            }
        } else {
            this.cameraService?.let {
                it.disableSegmentation()
            }
        }

        DebugState.getInstance().setSegmentType((if (isSegmentationEnabled) "DLKit" else "SenseTime") + " (isSegAsyncEnabled:" + isSegAsyncEnabled + ")")
    }

    // Keeps one capture file name until release, so repeated captures reuse the same file.
    private fun getCaptureImagePath(activity: AppCompatActivity): String {
        // The name is created once per session, e.g. "capture_" followed by the current
        // milliseconds, and every capture reuses it until release.
        if (this.captureFileName.isEmpty()) {
            this.captureFileName = "capture_" + System.currentTimeMillis()
        }
        // The file goes in the external cache dir; initLive hands this path to setCapturePath, and
        // onCompleteToTakePicture reads it back from cameraService.capturePath.
        return File(activity.externalCacheDir, this.captureFileName).path
    }

    override fun onBroadcastSessionStatusChanged(status: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastSessionStatusChanged: " + SessionStatus.convert(status))

        DebugState.getInstance().setSessionStatus(SessionStatus.convert(status))
        // Status 4 shows buffering only if it lasts 2000 ms: if status 3 arrives 1500 ms later,
        // the pending task is removed and only onBroadcastStarted is posted. Status 6 cancels and
        // posts buffering-off. Any other status is only logged and recorded.
        when (status) {
            4 -> {
                this.handler.postDelayed(this.bufferingOnTask, 2000L)
            }
            3 -> {
                this.handler.removeCallbacks(this.bufferingOnTask)
                this.handler.post {
                    this.listener?.onBroadcastStarted()
                }
            }
            6 -> {
                this.handler.removeCallbacks(this.bufferingOnTask)
                this.handler.post(this.bufferingOffTask)
            }
        }
    }

    override fun onBroadcastBufferDurationChanged(duration: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastBufferDurationChanged: $duration")

        // The threshold is inclusive: 3000 posts buffering-on and 2999 posts buffering-off. A post
        // is made on every call, so the listener can see the same value repeatedly.
        if (duration >= 3000) {
            this.handler.post(this.bufferingOnTask)
        } else {
            this.handler.post(this.bufferingOffTask)
        }
    }

    override fun onBroadcastError(errorCode: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastError: " + ErrorCode.convert(errorCode))

        // Only the error codes listed here reach the listener; every other code is only logged.
        if (errorCode == -200
            || errorCode == -9
            || errorCode == -7
            || errorCode == -5
            || errorCode == 335544539
            || errorCode == -18
            || errorCode == -17 || errorCode == -16) {

            this.handler.post {
                this.listener?.onBroadcastError2(errorCode)
            }
        }
    }

    override fun onBroadcastClosed(reason: Int) {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastClosed: " + CloseReason.convert(reason))

        // Every close reason is forwarded, on the main thread.
        this.handler.post {
            this.listener?.onBroadcastClosed2(reason)
        }
    }

    override fun onChangeLowEncoderPreset() {
        Logger.log(TAG, "YukiLiveEventListener::onChangeLowEncoderPreset")
    }

    override fun onBroadcastEncoderError() {
        Logger.log(TAG, "YukiLiveEventListener::onBroadcastEncoderError")

        // Broadcasting is stopped right away on the callback's thread, before the listener hears
        // of the error on the main thread.
        this.service?.stopBroadcasting()

        this.handler.post {
            this.listener?.onEncoderError()
        }
    }

    override fun onChannelStarted(channelKey: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onChannelStarted: $channelKey")
    }

    override fun onChannelClosed(channelKey: Int, reason: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onChannelClosed: " + channelKey + " reason:" + CloseReason.convert(reason))

        // The listener gets only the channel key; the close reason goes only to the log.
        this.handler.post {
            this.listener?.onChannelClosed2(channelKey)
        }
    }

    override fun onChannelCauseError(channelKey: Int, errorCode: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onChannelCauseError: " + channelKey + " errorCode:" + ErrorCode.convert(errorCode))
    }

    override fun onChannelStatusChanged(channelKey: Int, status: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onChannelStatusChanged: " + channelKey + " status:" + SessionStatus.convert(status))

        // Only status 4 marks a channel active here; becoming inactive comes from play event 0.
        if (status == 4) {
            this.handler.post {
                this.listener?.onChannelActiveChanged(channelKey, true)
            }
        }
    }

    override fun onChannelPlayEvent(channelKey: Int, playEvent: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onChannelPlayEvent: " + channelKey + " playEvent:" + ChannelPlayEvent.convert(playEvent))
        // Each block reads service and listener when it runs, so after release they are skipped.
        // Play event 0 clears the channel image before reporting inactive, and 100 stops receiving
        // before reporting the channel closed.
        when (playEvent) {
            2 -> this.handler.post { this.listener?.onChannelActiveChanged(channelKey, true) }
            0 -> this.handler.post {
                this.service?.clearChannelImage(channelKey)
                this.listener?.onChannelActiveChanged(channelKey, false)
            }
            100 -> this.handler.post {
                this.service?.stopChannelReceiving(channelKey)
                this.listener?.onChannelClosed2(channelKey)
            }
        }
    }

    override fun onChannelStopFinished(channelKey: Int, p1: Boolean) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onChannelStopFinished: " + channelKey + " p1:" + p1)
    }

    override fun onCollaboBufferDurationChanged(duration: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onCollaboBufferDurationChanged: duration:$duration")
    }

    override fun onCollaboStatusChanged(status: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onCollaboStatusChanged: status:" + SessionStatus.convert(status))
        // Only stored and shown in debug state; no listener call follows.
        this.collaboStatus = status
        DebugState.getInstance().setCollaboSessionStatus(SessionStatus.convert(status))
    }

    override fun onCollaboClosed(reason: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onCollaboClosed: reason:" + CloseReason.convert(reason))
    }

    override fun onCollaboCauseError(errorCode: Int) {
        Logger.log(TAG, "YukiLiveCollaboEventListener::onCollaboCauseError: errorCode:" + ErrorCode.convert(errorCode))
    }

    override fun onChangedCameraFacing(facing: CaptureIntents.CameraFacing2) {
        Logger.log(TAG, "CameraStateEventListener::onChangedCameraFacing: facing:$facing")
        DebugState.getInstance().setCameraEffect(facing)
    }

    override fun onChangedCameraRecordState() {
        Logger.log(TAG, "CameraStateEventListener::onChangedCameraRecordState")
    }

    override fun onChangedScreenFilter(screenFilterModel: EffectItem, position: Int, isWhitelistedDevice: Boolean, isWhitelistedCountry: Boolean) {
        Logger.log(TAG, "CameraStateEventListener::onChangedScreenFilter: screenFilterModel:$screenFilterModel p1:$position p2:$isWhitelistedDevice p3:$isWhitelistedCountry")
        DebugState.getInstance().setScreenFilterName(screenFilterModel)
    }

    override fun onChangedScreenRatio(ratio: CaptureIntents.AspectRatio2) {
        Logger.log(TAG, "CameraStateEventListener::onChangedScreenRatio: ratio:$ratio")
        DebugState.getInstance().setCameraRatio(ratio)
    }

    override fun onChangedFlashSetting(flash: CaptureIntents.FlashMode) {
        Logger.log(TAG, "CameraStateEventListener::onChangedFlashSetting: flash:$flash")
        DebugState.getInstance().setCameraFlash(flash)
    }

    override fun onChangedFaceSticker(faceStickerModel: StickerItem?) {
        Logger.log(TAG, "CameraStateEventListener::onChangedFaceSticker: faceStickerModel:$faceStickerModel")
        DebugState.getInstance().setFaceSticker(faceStickerModel)
        // Unlike most events, this one calls the listener directly on the callback's thread, not
        // through the handler.
        this.listener?.onFaceStickerChanged(faceStickerModel)
    }

    override fun onChangedFaceDistortion(faceDistortion: Float) {
        Logger.log(TAG, "CameraStateEventListener::onChangedFaceDistortion: faceDistortion:$faceDistortion")
        DebugState.getInstance().setFaceDistortion(faceDistortion)
    }

    override fun onCountdownRunning(p0: Int) {
        Logger.log(TAG, "CameraStateEventListener::onCountdownRunning: p0:$p0")
    }

    override fun onCaptureStillFrame(buffer: ByteBuffer, size: Dimensions) {
        Logger.log(TAG, "CameraStateEventListener::onCaptureStillFrame: size:$size")
    }

    /**
     * Does nothing without a pending callback or a camera service. Otherwise it loads the capture
     * file, posts the bitmap and deletes the file; any exception while loading posts null instead.
     */
    override fun onCompleteToTakePicture() {
        Logger.log(TAG, "CameraStateEventListener::onCompleteToTakePicture")

        val callback = this.pendingCaptureCallback ?: return
        val cameraService = this.cameraService ?: return

        val file = File(cameraService.capturePath)
        try {
            val bitmap = BitmapUtils.loadBitmapFromFile(file)
            Logger.log(TAG, "CameraStateEventListener::onCompleteToTakePicture bitmap: ${bitmap.width}x${bitmap.height}")
            // The slot is cleared before posting, so a second completion that arrives before the
            // post runs finds no callback and returns.
            this.pendingCaptureCallback = null
            this.handler.post(InvokeWithBitmapRunnable(callback, bitmap))
            if (file.exists()) {
                // The file is deleted because the next capture writes to the same fixed path.
                file.delete()
            }
        } catch (e: Exception) {
            this.pendingCaptureCallback = null
            this.handler.post(InvokeWithNullRunnable(callback))
        }
    }

    override fun onCompleteToDecordingVideo(p0: Boolean) {
        Logger.log(TAG, "CameraStateEventListener::onCompleteToDecordingVideo: p0:$p0")
    }

    override fun onCancelToDecordingVideo() {
        Logger.log(TAG, "CameraStateEventListener::onCancelToDecordingVideo")
    }

    override fun onFailToTakePicture(p0: Throwable) {
        Logger.log(TAG, "CameraStateEventListener::onFailToTakePicture: p0:$p0")

        // The failure itself is only logged; the pending callback, if any, is cleared and then
        // posted with no bitmap.
        val callback = this.pendingCaptureCallback ?: return
        this.pendingCaptureCallback = null
        this.handler.post(InvokeWithNullRunnableAlt(callback))
    }

    override fun onFailToDecordingVideo(p0: Throwable) {
        Logger.log(TAG, "CameraStateEventListener::onFailToDecordingVideo: p0:$p0")
    }

    override fun onCameraOpenFailed(p0: Throwable) {
        Logger.log(TAG, "CameraStateEventListener::onCameraOpenFailed: p0:$p0")
    }

    override fun onCameraReady() {
        Logger.log(TAG, "CameraStateEventListener::onCameraReady")
        // Called directly on the callback's thread, not through the handler.
        this.listener?.onCameraReady2()
    }

    override fun onAvailableFaceTrigger(currFaceCount: Int, faceTriggerType: YukiFaceTriggerType) {
        Logger.log(TAG, "TriggerEventManager.OnEventFaceTriggerListener::onLaunchGalleryFaceImages: " +
                "currFaceCount:" + currFaceCount + " faceTriggerType:" + faceTriggerType)
        // Also called directly, with the count and trigger type passed on unchanged.
        this.listener?.onFaceTrigger(currFaceCount, faceTriggerType)
    }

    override fun onBroadcastVolume(volume: Int) {
        var volume = volume
        // While muted every reading becomes 0. Unmuted readings 40, 40, 55 post 40 and 55; a muted
        // 70 then posts 0 once.
        if (this.service?.isMuted == true) {
            volume = 0
        }

        if (this.broadcastVolume != volume) {
            this.broadcastVolume = volume
            this.handler.post { this.listener?.onVolumeChanged(volume) }
        }
    }

    /**
     * onFaceStickerChanged, onCameraReady2 and onFaceTrigger are called on the engine's callback
     * thread; every other method is posted to the main thread.
     */
    interface RecorderListener {

        fun onBroadcastStarted()

        fun onBroadcastClosed2(reason: Int)

        fun onBroadcastError2(errorCode: Int)

        fun onBufferingChanged(buffering: Boolean)

        fun onEncoderError()

        fun onCameraReady2()

        fun onChannelActiveChanged(channelKey: Int, connected: Boolean)

        fun onChannelClosed2(channelKey: Int)

        fun onFaceStickerChanged(style: StickerItem?)

        fun onFaceTrigger(faceCount: Int, faceTriggerType: YukiFaceTriggerType?)

        fun onVolumeChanged(volume: Int)
    }

    companion object {
        private val TAG = "RecorderManagerNew2"

        /**
         * Handed to the effect config by createEffectParam.
         */
        private val skipFramePolicy = SkipFramePolicy.ONE_THIRD

        /**
         * Each call creates a new photo path for the save Uri; the label is the Android intent
         * action string for image and video capture.
         */
        private fun createCameraParam(): EffectOptions {
            val cameraParam = EffectOptions()

            val saveUri = Uri.parse(PhotoPathUtils.createLinePhotoPath())

            cameraParam.enable()
            cameraParam.setUri(saveUri)
            cameraParam.setLabel("android.media.action.IMAGE_AND_VIDEO_CAPTURE")
            cameraParam.setModeDefault()
            cameraParam.resetStartTime()
            cameraParam.resetEndTime()
            cameraParam.setDefaultFps()

            return cameraParam
        }

        /**
         * Builds the live effect setup: a high-priority sticker list from FilterType, the live
         * content zone with the real server zone, a base URL taken from the global config, a
         * "makeup" filter path, the shared skip-frame policy and a fixed engine vendor string.
         */
        private fun createEffectParam(): EffectConfig {
            val effectParam = EffectConfig()

            effectParam.setServiceType(YukiEffectService.ServiceType.Live)
            effectParam.setName("line_live_de")
            effectParam.setQualityHigh()
            effectParam.markReleased()
            effectParam.setPriorityHigh()

            val filterParam = effectParam.stickerConfig
            filterParam.setStickers(FilterType.toEffectList())

            val stickerParam = effectParam.serviceConfig
            stickerParam.setZone(ContentService.LIVE_DE)

            val stickerParam2 = effectParam.serviceConfig
            stickerParam2.setServerZone(ContentService.ServerZone.kServerZoneReal)

            val stickerParam3 = effectParam.serviceConfig
            stickerParam3.setBaseUrl(GlobalConfigManager.getInstance().country2)
            effectParam.serviceConfig.setPath("")

            val makeupParam = effectParam.filterConfig
            makeupParam.setPath("makeup")

            effectParam.setSkipPolicy(skipFramePolicy)

            val trackerParam = effectParam.engineConfig
            trackerParam.setVendor("DLKit")

            return effectParam
        }

        /**
         * Allows up to 10 receiving channels, with a 4-second default timeout and one connect try
         * and one recovery try each.
         */
        private fun createChannelParam(): ChannelParam {
            val channelParam = ChannelParam()
            channelParam.setReceivingChannelMax(10)
            channelParam.setDefaultTimeoutSec(4)
            channelParam.setRecoveryTryCnt(1)
            channelParam.setConnectTryCnt(1)
            return channelParam
        }

        /**
         * A missing key is treated as "0", and a non-numeric value makes Integer.parseInt throw.
         * Video bitrate is stored in thousands, so "800" gives 800000. Record mode is 1 for
         * audio-only and 3 otherwise.
         */
        private fun buildEncoderPreset(defaultValues: Map<String, String>, isAudioOnly: Boolean): EncoderPreset {
            val sizeIndex: Int
            val qualityValue = defaultValues["broadcast.quality"]

            sizeIndex = Integer.parseInt(if (qualityValue == null) "0" else qualityValue!!)

            val videoBitrateViewValue = defaultValues["broadcast.bitrate.video"]

            val videoBitrateView = 1000 * Integer.parseInt(if (videoBitrateViewValue == null) "0" else videoBitrateViewValue!!)

            val audioBitrates = DebugPreferences.PresetOptions.audioBitrates

            var audioBitrateIndexView = defaultValues["broadcast.bitrate.audio"]
            audioBitrateIndexView = if (audioBitrateIndexView == null) "0" else audioBitrateIndexView

            val audioBitrate = Integer.parseInt(audioBitrateIndexView)

            // The audio preference is an index, not a bitrate: "1" picks the second entry of
            // audioBitrates, and an index past the end throws.
            val audioBitrateView = audioBitrates[audioBitrate]


            var fpsView = defaultValues["broadcast.streaming.fps"]
            fpsView = if (fpsView == null) "0" else fpsView

            val fps = Integer.parseInt(fpsView)

            var minViewValue = defaultValues["video.encoder.intervalMs"]
            minViewValue = if (minViewValue == null) "0" else minViewValue

            val minView = Integer.parseInt(minViewValue)
            val recordMode = (if (isAudioOnly) 1 else 3)
            val aspectRatio = AspectRatio.Ratio16x9
            val encoderPreset = EncoderPreset.newEncoderPreset(sizeIndex, aspectRatio.getValue(), videoBitrateView, audioBitrateView, recordMode, fps, minView)

            encoderPreset.useBaselineProfile(java.lang.Boolean.valueOf(defaultValues["video.encoder.baseline_profile.enabled"]))

            encoderPreset.useLandscapeMode(java.lang.Boolean.valueOf(defaultValues["broadcast.landscape"]))

            return encoderPreset
        }

        /**
         * Uses the collabo keys for quality, video bitrate and fps, but shares the audio index,
         * intervalMs, baseline and landscape preferences with the main preset. Its record mode is
         * always 3, and missing keys count as "0" here as well.
         */
        internal fun buildCollaboEncoderPreset(defaultValues: Map<String, String>): EncoderPreset {
            var qualityValue = defaultValues["collabo.quality"]
            qualityValue = if (qualityValue == null) "0" else qualityValue

            val streamingQuality = Integer.parseInt(qualityValue)

            var videoBitrateValue = defaultValues["collabo.bitrate.video"]
            videoBitrateValue = if (videoBitrateValue == null) "0" else videoBitrateValue

            val streamingBitrateVideo = 1000 * Integer.parseInt(videoBitrateValue)

            val audioBitrates = DebugPreferences.PresetOptions.audioBitrates

            var streamingBitrateAudioValue = defaultValues["broadcast.bitrate.audio"]
            streamingBitrateAudioValue = if (streamingBitrateAudioValue == null) "0" else streamingBitrateAudioValue

            val streamingBitrateAudio = Integer.parseInt(streamingBitrateAudioValue)
            val streamingBitratesAudio = audioBitrates[streamingBitrateAudio]


            var fpsValue = defaultValues["collabo.streaming.fps"]
            fpsValue = if (fpsValue == null) "0" else fpsValue

            val streamingFps = Integer.parseInt(fpsValue)

            var intervalMsValue = defaultValues["video.encoder.intervalMs"]
            intervalMsValue = if (intervalMsValue == null) "0" else intervalMsValue

            val intervalMs = Integer.parseInt(intervalMsValue)
            val recordModeVideoAudio = 3
            val aspectRatio16x9 = AspectRatio.Ratio16x9


            val livePreset = EncoderPreset.newEncoderPreset(streamingQuality,
                aspectRatio16x9.getValue(),
                streamingBitrateVideo,
                streamingBitratesAudio,
                recordModeVideoAudio,
                streamingFps,
                intervalMs)

            livePreset.useBaselineProfile(java.lang.Boolean.valueOf(defaultValues["video.encoder.baseline_profile.enabled"]))

            livePreset.useLandscapeMode(java.lang.Boolean.valueOf(defaultValues["broadcast.landscape"]))

            return livePreset
        }
    }
}
