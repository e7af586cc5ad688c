/*
 * Holds one stored player snapshot and shows it as a floating mini player for multi-radio streams.
 * It observes the process lifecycle, so playback moves into a foreground service when the app goes
 * to the background and that service stops when the app returns. storeVideoPlayer runs first: it
 * saves the snapshot, schedules a Watcher for on-air streams and subscribes to viewer block
 * events. showMiniPlayer then reuses or creates the view kept in the group's tag, shows a layer
 * message, schedules a delayed join and starts a polling job. restoreVideoPlayer hands the
 * snapshot to a full player, and release tears down the view, notification, jobs and joined stream
 * together.
 */
package com.linecorp.linecast.ui.p7player.pip.multiradio

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest
import com.linecorp.linecast.apiservice.PlayerService
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.gcm.NotificationHelper
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.BlockListManager
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerHolder
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerManager
import com.linecorp.linecast.ui.p7player.pip.PlayerPredicate
import com.linecorp.linecast.ui.p7player.pip.PlayerRestorer
import com.linecorp.linecast.ui.p7player.pip.PipPlayerView
import com.linecorp.linecast.ui.p7player.pip.PlayerStoreProvider
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData
import com.linecorp.linecast.ui.p7player.pip.Watcher
import com.linecorp.linecast.ui.p7player.pip.layer.LayerManager
import com.linecorp.linecast.ui.p7player.pip.layer.PipMessageCodes
import com.linecorp.videoplayer.service.VideoPlayerService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages the mini player for multi-radio streams: storing, showing, restoring and closing it.
 */
class MiniMultiRadioPlayerManagerImpl : LifecycleObserver,
        BlockListManager.BlockListener, MiniPlayerManager {

    /**
     * Read once when the manager is built, so later config changes do not reach this instance.
     */
    internal val configDelay = GlobalConfigManager.getInstance().pipModePollingInterval
    /**
     * Passed this manager, then bound to the current view's layer group in showMiniPlayer before
     * each layer message.
     */
    private val notificationBuilder = LayerManager(this)
    /**
     * The view currently shown; isEnabled is true only while this is set.
     */
    private var miniPlayerHolder: PipPlayerView? = null
    /**
     * Starting translation used when no current view exists to copy a position from.
     */
    private var savedPositionX: Float = 0.toFloat()
    private var savedPositionY: Float = 0.toFloat()
    private var storedPlayerData: StorePlayerData? = null
    /**
     * Both are created by getCoroutineScope and cleared in closeMiniPlayerUi, so the next call
     * builds a fresh scope.
     */
    private var contextJob: Job? = null
    private var coroutineScope: CoroutineScope? = null
    /**
     * Polling coroutine; showMiniPlayer cancels the previous one before launching, so at most one
     * runs from here.
     */
    internal var streamJob: Job? = null
    /**
     * Set by setPlayerState and consumed at most once by onAppStart.
     */
    private var pendingRestore: Boolean = false
    private var streamJoinTask: Watcher? = null
    /**
     * Created in showMiniPlayer; its videoPlayer decides whether the foreground service is started
     * or stopped.
     */
    internal var notificationHolder: MiniNotificationHolder? = null
    // Stream id already joined, so the same stream is not joined twice.
    private var joinedStreamId: String? = null

    /**
     * Message code that lets removeMessages drop a pending join before another is scheduled.
     */
    internal val joinMessageWhat = 100

    /**
     * Bound to the looper of the thread that constructs the manager, so joins run on that thread.
     */
    private val joinHandler = object : Handler(Looper.myLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == joinMessageWhat) {
                tryToJoinStream()
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Records the stored stream's id as joined and skips an empty id or one already joined. For
     * example, with "a" joined, a second message for "a" returns, while "b" replaces it;
     * tryToLeaveStream later leaves whatever id is recorded here.
     */
    internal fun tryToJoinStream() {
        val stream = storedPlayerData?.playInfo?.stream
        if (stream != null) {
            val streamId = stream.streamId

            Logger.info(TAG, "tryToJoinStream streamId $streamId")
            Logger.info(TAG, "tryToJoinStream alreadyCallJoinStreamId $joinedStreamId")

            if (streamId.isNullOrEmpty() || streamId == joinedStreamId) {
                Logger.info(TAG, "tryToJoinStream TextUtils.isEmpty(streamId) || streamId.equals(alreadyCallJoinStreamId) !!!" )
                return
            }
            joinedStreamId = streamId
        } else {
            Logger.info(TAG, "tryToJoinStream internalStorePlayerData == null || internalStorePlayerData.playInfoView == null || internalStorePlayerData.playInfoView.getStream() == null!!!")
        }
    }

    /**
     * Registering with ProcessLifecycleOwner makes the start and stop callbacks fire for the whole
     * app going foreground or background, not for single activities.
     */
    init {
        val ltld = ProcessLifecycleOwner.get()
        ltld.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        Logger.info(TAG, "Process state : foreground")
        // Without a holder and player there is nothing to stop, and the restore below is skipped
        // as well.
        if (notificationHolder == null || notificationHolder!!.videoPlayer == null) {
            return
        }
        VideoPlayerService.stopForegroundService(notificationHolder?.videoPlayer)

        // The flag is cleared before the snapshot check, so one setPlayerState call leads to at
        // most one navigation attempt.
        if (!pendingRestore) {
            return
        }
        pendingRestore = false
        if (storedPlayerData == null) {
            return
        }

        val holder = miniPlayerHolder
        // Navigation happens only when the view's context is a FragmentActivity; the stored
        // container state is marked fromPip before it is passed on.
        val context = holder?.layerViewGroup?.context as? FragmentActivity
        if (context != null) {
            val arg = storedPlayerData?.containerState?.apply { fromPip = true }
            PageNavigator.navigateToPlayer(context, arg)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        Logger.info(TAG, "Process state : background")
        // The service is started only when a stored stream and a notification player both exist.
        var player = storedPlayerData ?: return
        if (player.playInfo?.stream == null) {
            return
        }
        if (notificationHolder == null || notificationHolder!!.videoPlayer == null) {
            return
        }
        val stream = storedPlayerData?.playInfo?.stream
        val coverImage = ImageSize.CoverS.toUrl(stream?.coverImageUrl)
        VideoPlayerService.startForegroundService(notificationHolder?.videoPlayer,
                coverImage,
                stream?.title,
                stream?.streamer?.name)
    }

    /**
     * A null snapshot from the provider releases everything instead of storing.
     */
    override fun storeVideoPlayer(provider: PlayerStoreProvider) {
        Logger.debug(TAG, "storeVideoPlayer")
        val storePlayerData = provider.storePlayer()

        Logger.info(TAG, "storeVideoPlayer storePlayerData $storePlayerData")

        if (storePlayerData == null) {
            Logger.debug(TAG, "storeVideoPlayer  storePlayerData == null")
            release()
            return
        }

        storedPlayerData = storePlayerData
        // The new snapshot starts at translation 0,0 unless showMiniPlayer finds a current view to
        // copy from.
        resetPosition()

        // The previous watcher is cleared first, so an old schedule does not keep running next to
        // a new one.
        streamJoinTask?.clearWatchEvent()
        val onAir = storedPlayerData?.playInfo?.stream?.onAir ?: false
        if (onAir) {
            var streamId = this.streamId
            val times = storedPlayerData?.watchTimes
            // Needs a non-empty id from containerState (not playInfo) and at least one watch time.
            if (!streamId.isNullOrEmpty() && times != null && times.size > 0) {
                streamJoinTask = Watcher(this.streamId, times)
                streamJoinTask?.scheduleWatchEvent()
            }
        }

        // Removing before adding keeps this manager registered once across repeated stores.
        ViewerBlockListManager.getInstance().removeListener(this)
        ViewerBlockListManager.getInstance().addListener(this)
    }

    /**
     * Falls back to an empty string when there is no container state.
     */
    private val streamId: String
        get() {
            Logger.log("getStreamId ")
            return storedPlayerData?.containerState?.streamId ?: ""
        }

    override fun close() {
        Logger.debug(TAG, "startPlay")
    }

    /**
     * Does nothing when no view is shown. Otherwise it cancels the notification, stops the
     * service, clears the UI and per-session state, drops a pending join and leaves the joined
     * stream.
     */
    override fun release() {
        Logger.debug(TAG, "closeMiniPlayer")
        if (miniPlayerHolder == null) {
            Logger.info(TAG, "closeUi miniPlayerHolder == null")
            return
        }
        miniPlayerHolder?.layerViewGroup?.context?.let { NotificationHelper.cancelNotification(it) }
        if (notificationHolder != null) {
            VideoPlayerService.stopForegroundService(notificationHolder!!.videoPlayer)
        }
        closeMiniPlayerUi()
        joinHandler.removeMessages(joinMessageWhat)
        tryToLeaveStream()
        joinedStreamId = null
    }

    /**
     * Detaches the view and clears jobs, scope and snapshot but not joinedStreamId, so a
     * successful restore stays joined to the stream.
     */
    private fun closeMiniPlayerUi() {
        val playerHolder = miniPlayerHolder
        if (playerHolder == null) {
            Logger.info(TAG, "closeMiniPlayerUi miniPlayerHolder == null")
            return
        }
        savedPositionX = playerHolder.translationX
        savedPositionY = playerHolder.translationY
        playerHolder.detachRootView()
        miniPlayerHolder = null
        resetPosition()

        notificationHolder?.release()
        notificationHolder = null
        cancelStreamJob()
        streamJoinTask?.clearWatchEvent()
        contextJob?.cancel()
        contextJob = null
        coroutineScope = null
        storedPlayerData = null
    }

    override fun isLayerShown(predicate: PlayerPredicate): Boolean {
        Logger.debug(TAG, "canRestoreVideoPlayer")
        predicate.accepts(storedPlayerData)
        return false
    }

    /**
     * Returns true only when the restorer accepts the snapshot; then just the UI is closed. On
     * refusal a full release also leaves the stream.
     */
    override fun restoreVideoPlayer(restorer: PlayerRestorer): Boolean {
        Logger.debug(TAG, "restoreVideoPlayer")
        val internalStorePlayerData = storedPlayerData
        if (internalStorePlayerData == null) {
            Logger.info(TAG, "restoreVideoPlayer internalStorePlayerData == null!!!!")
            return false;
        }
        if (restorer.restorePlayer(internalStorePlayerData)) {
            closeMiniPlayerUi()
            return true
        } else {
            release()
        }
        return false
    }

    override fun restoreSubVideoPlayer(restorer: PlayerRestorer): Boolean {
        Logger.debug(TAG, "restoreSubVideoPlayer")
        return false
    }

    override fun isShowing(): Boolean {
        Logger.debug(TAG, "isSupported ")
        return true
    }

    /**
     * The group's tag may be null, a MiniPlayerHolder or a PipPlayerView; any other tag throws.
     */
    override fun showMiniPlayer(group: ViewGroup) {
        Logger.debug(TAG, "showMiniPlayer")
        val content = group.tag
        if (content != null && content !is MiniPlayerHolder && content !is PipPlayerView) {
            Logger.debug(TAG, "showMiniPlayer  root == null ")
            throw RuntimeException("not support content Tag!!!!!!!!!!!!!!!")
        }
        // Without a snapshot, any old holder is detached and everything is released.
        val internalStorePlayerData = storedPlayerData ?: run {
            if (content is MiniPlayerHolder) {
                content.detachRootView()
            }
            Logger.info(TAG, "showMiniPlayer  !internalStorePlayerData.isAvailable()")
            release()
            return
        }

        // A MiniPlayerView already in the tag is reused; otherwise a new one is attached and
        // stored in the tag for the next call.
        val playerHolder = when (content) {
            is MiniPlayerView -> content
            else -> {
                if (content is MiniPlayerHolder) {
                    content.detachRootView()
                }
                MiniPlayerView(group.context, group).apply {
                    attachRootView(group)
                    group.tag = this
                }
            }
        }

        playerHolder.bindPlayer(group, internalStorePlayerData)

        // Keeps the current view's position when one exists, else uses the saved position.
        miniPlayerHolder?.let {
            playerHolder.setTranslation(it.translationX, it.translationY)
        } ?: playerHolder.setTranslation(savedPositionX, savedPositionY)

        // A different previous view is hidden so only the new one stays visible.
        if (miniPlayerHolder != null && playerHolder != miniPlayerHolder) {
            miniPlayerHolder?.hide()
        }
        miniPlayerHolder = playerHolder

        notificationBuilder.bindLayer(playerHolder.layerViewGroup)

        // The complex message carries the snapshot's title, subtitle and background type.
        val messageData = if (storedPlayerData == null) {
            Logger.info(TAG, "buildComplexMessageData internalStorePlayerData == null")
            LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.EMPTY, "")
        } else {
            LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.COMPLEX, "", storedPlayerData!!.title, storedPlayerData!!.subtitle, storedPlayerData?.multiAudioInfo?.backgroundType)
        }
        notificationBuilder.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_1, messageData)

        //Join to stream
        joinHandler.removeMessages(joinMessageWhat)
        // Any pending join is removed first, so several shows within 500 ms lead to one join
        // attempt.
        joinHandler.sendEmptyMessageDelayed(joinMessageWhat, 500)

        if (notificationHolder == null) {
            notificationHolder = MiniNotificationHolder()
        }
        notificationHolder?.setSlots(internalStorePlayerData.multiAudioInfo?.slotInfos)

        // Polling is keyed on the playInfo stream id. It runs in GlobalScope, so it is stopped
        // through streamJob rather than contextJob.
        val streamId = internalStorePlayerData.playInfo?.stream?.streamId
        if (streamId != null) {
            streamJob?.cancel()
            this@MiniMultiRadioPlayerManagerImpl.streamJob = GlobalScope.launch(block = PipPollingStarter(this, streamId))
        }

    }

    /**
     * Built on Dispatchers.Default plus contextJob, so cancelling contextJob in closeMiniPlayerUi
     * cancels every coroutine started in this scope.
     */
    override fun getCoroutineScope(): CoroutineScope {
        coroutineScope?.let { return it }

        contextJob = Job()
        return CoroutineScope(Dispatchers.Default.plus(contextJob ?: Job())).also { coroutineScope = it }
    }

    private fun resetPosition() {
        Logger.info(TAG, "resetPosition")
        savedPositionX = 0f
        savedPositionY = 0f
    }

    private fun cancelStreamJob() {
        streamJob?.cancel()
    }

    /**
     * Any completed block triggers a check of the current streamer, and release is posted to the
     * main thread.
     */
    override fun onCompletedBlock(userId: String?, container: ResultContainer<*>?) {
        val streamerId = storedPlayerData?.playInfo?.stream?.streamer?.id ?: return
        if (ViewerBlockListManager.getInstance().isBlocked(streamerId)) Handler(Looper.getMainLooper()).post { release() }
    }

    override fun onCompletedUnBlock(userId: String?, container: ResultContainer<*>?) {

    }

    override fun onFailedBlock(error: Throwable) {

    }

    override fun onFailedUnBlock(error: Throwable) {

    }

    override fun setPlayerState(i: Int) {
        // A restore is pending only when the flags are exactly 0x10400000
        pendingRestore = i xor 0x10400000 == 0
    }

    override fun isEnabled() = miniPlayerHolder != null

    /**
     * Sends a leave only when a stream was joined, then clears the record and any pending join.
     */
    private fun tryToLeaveStream() {
        Logger.info(TAG, "tryToLeaveStream alreadyCallJoinStreamId " + joinedStreamId)
        if (!TextUtils.isEmpty(joinedStreamId)) {
            leaveStream()
            joinHandler.removeMessages(joinMessageWhat)
            joinedStreamId = null
        }
    }

    private fun leaveStream() {
        Logger.info(TAG, "leave streamId $joinedStreamId")
        if (!joinedStreamId.isNullOrEmpty()) {
            PlayerService.leave(StreamIdRequest(joinedStreamId!!), LeaveStreamCallback())
        }
    }

    companion object {

        private const val TAG = "MiniMultiRadioPlayerManagerImpl"
    }

    /**
     * Ignores a successful leave result.
     */
    private class LeaveStreamCallback : BaseApiSubscriber<ResultContainer<*>>() {
        override fun onSuccess(result: ResultContainer<*>) {}
    }

}
