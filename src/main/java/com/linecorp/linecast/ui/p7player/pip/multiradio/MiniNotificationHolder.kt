/*
 * Runs eight remote players, one for each slot id 1 to 8, and starts or stops each one as slot
 * lists arrive through setSlots. One listener object gets callbacks from all players, looks up
 * which SlotPlayer raised each one, and on completion or error stops that player and asks
 * SlotStatusManager to poll the slot. When the manager reports ON_AIR, polling stops and the slot
 * replays its last URL. FINISHED only stops polling. While a slot is being polled, setSlots leaves
 * its player alone. release tears down every player and the manager, so it must be the last call.
 */
package com.linecorp.linecast.ui.p7player.pip.multiradio

import android.content.Context
import android.net.Uri
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.UserAgentProvider
import com.linecorp.linecast.player.LiveVideoPlayerService
import com.linecorp.linecast.player.PlayerLogBundleFactory
import com.linecorp.linecast.player.StatusTrackingListener
import com.linecorp.linecast.ui.p7player.multiguest.SlotStatusManager
import com.linecorp.videoplayer.ContentType
import com.linecorp.videoplayer.VideoPlayer
import com.linecorp.videoplayer.VideoPlayerListener
import com.linecorp.videoplayer.VideoPlayerLogger
import com.linecorp.videoplayer.service.RemoteVideoPlayer

internal class MiniNotificationHolder() {

    /**
     * Holds the last non-empty list passed to setSlots, or null. findSlotInfo reads it to get a
     * slot's multiAudioId when restarting after a failure.
     */
    private var slots: List<SlotInfoView>? = null

    /**
     * All eight players share this listener, so every callback must first find which SlotPlayer
     * owns the player that called.
     */
    private val playerListener = object : VideoPlayerListener {
        override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, pixelWidthHeightRatio: Float) {
        }

        override fun onShouldStartPlayback(bufferForPlaybackMs: Long, isRebuffering: Boolean, needToDropAudio: Boolean) {
        }

        override fun onPlaying(player: VideoPlayer, needAudioFocus: Boolean) {
            val slot = players.playerOf(player)
            slot.buffering = false
            Logger.log("MiniMultiRadioPlayerImpl", "onPlaying(${slot.slotId})")
        }

        override fun onShouldContinueLoading(bufferedDurationMs: Long, bufferTimeState: String?, targetBufferSizeReached: Boolean, isRebuffering: Boolean) {
        }

        override fun onPlayerReady(player: VideoPlayer) {
            val slot = players.playerOf(player)
            Logger.log("MiniMultiRadioPlayerImpl", "onPlayerReady(${slot.slotId})")
        }

        override fun onFpsChanged(fps: Int, hardwareDecoder: Int) {
        }

        override fun onVolumeChanged(player: VideoPlayer, volume: Int) {
            val slot = players.playerOf(player)
            // The counter is shared by all slots, not kept per slot. For example, three changes on
            // slot 1 and then two on slot 2 make the fifth change overall, so slot 2's change is
            // the one logged.
            countdown++
            // Only every fifth volume change is logged
            if (0 == countdown % 5) {
                Logger.log("MiniMultiRadioPlayerImpl", "onVolumeChanged(slotId ${slot.slotId} volume $volume)")
            }
        }

        override fun onBuffering(player: VideoPlayer) {
            val slot = players.playerOf(player)
            Logger.log("MiniMultiRadioPlayerImpl", "onBuffering(${slot.slotId})")
            slot.buffering = true
        }

        override fun onTracksSelected(bufferForPlaybackAfterRebufferMs: Long, minBufferMs: Long, maxBufferMs: Long, bufferForPlaybackMs: Long, bufferForPlaybackAfterRebufferMs1: Long) {
        }

        override fun onCompletion(player: VideoPlayer) {
            val slot = players.playerOf(player)
            slot.buffering = false
            Logger.log("MiniMultiRadioPlayerImpl", "onCompletion(${slot.slotId})")
            // This releases the player and clears prepareExecuted, so the next play call will
            // prepare again instead of returning early.
            players.playerOf(player).stop()
            // If the slot is missing from slots or has no multiAudioId, nothing polls it, and the
            // slot stays stopped until a later setSlots plays it.
            findSlotInfo(slot.slotId)?.multiAudioId?.let {
                multiGuestManager.startSlot(slot.slotId, it)
            }
        }

        // Takes the same stop-and-poll recovery path as onCompletion.
        override fun onIOError(player: VideoPlayer, error: Int, message: String) {
            val slot = players.playerOf(player)
            slot.buffering = false
            Logger.log("MiniMultiRadioPlayerImpl", "onIOError(${slot.slotId})")
            players.playerOf(player).stop()
            findSlotInfo(slot.slotId)?.multiAudioId?.let {
                multiGuestManager.startSlot(slot.slotId, it)
            }
        }

        // Takes the same stop-and-poll recovery path as onCompletion.
        override fun onError(player: VideoPlayer, t: Throwable) {
            val slot = players.playerOf(player)
            slot.buffering = false
            Logger.log("MiniMultiRadioPlayerImpl", "onError(${slot.slotId})")
            players.playerOf(player).stop()
            findSlotInfo(slot.slotId)?.multiAudioId?.let {
                multiGuestManager.startSlot(slot.slotId, it)
            }
        }

        override fun onPrepared(player: VideoPlayer) {
            val slot = players.playerOf(player)
            Logger.log("MiniMultiRadioPlayerImpl", "onPrepared(${slot.slotId})")
            // SlotPlayer.play only prepares, so playback actually begins here, once preparation
            // finishes.
            player.start()
        }

        override fun onPaused(player: VideoPlayer) {
            val slot = players.playerOf(player)
            Logger.log("MiniMultiRadioPlayerImpl", "onPaused(${slot.slotId})")
        }

        override fun onPreparing(player: VideoPlayer) {
            val slot = players.playerOf(player)
            Logger.log("MiniMultiRadioPlayerImpl", "onPreparing(${slot.slotId})")
        }

        // The counter is never reset, so it keeps rising for as long as this holder exists.
        private var countdown = 0

        // first throws NoSuchElementException if the player is not one of the eight built in
        // createPlayer.
        private fun List<SlotPlayer>.playerOf(player: VideoPlayer): SlotPlayer {
            return first { it.player == player }
        }

        private fun findSlotInfo(slotId: Int): SlotInfoView? {
            return slots?.firstOrNull { it.slotId == slotId }
        }
    }

    /**
     * createPlayer registers this on every player, with playerListener set as its delegate.
     */
    private val playerBuilder =
        StatusTrackingListener().setDelegate(playerListener)
    private val multiGuestManager =
        SlotStatusManager()

    private val slotStatusListener = object : SlotStatusManager.Listener {
        override fun onSlotStatusChecked(
            slotId: Int,
            view: SlotStatusView?,
            error: Throwable?
        ) {
            // An error or a null view changes nothing here, so the slot keeps whatever polling
            // state the manager already has.
            if (error == null) {
                when (view?.status) {
                    StreamStatus.ON_AIR -> {
                        // Polling stops first so that isRunning turns false, which lets later
                        // setSlots calls manage this slot again.
                        multiGuestManager.stopSlot(slotId)
                        // Replays the URL stored in SlotPlayer. After a stop, prepareExecuted is
                        // false, so play prepares the stream again.
                        player(slotId).play(player(slotId).playUrl)
                    }
                    StreamStatus.FINISHED -> {
                        multiGuestManager.stopSlot(slotId)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Kotlin runs property initializers in declaration order, and createPlayer uses playerBuilder.
     * This list must therefore stay below playerBuilder.
     */
    private val players = (1..8).map { slotId ->
        createPlayer(slotId)
    }

    init {
        // This runs after every property initializer above, so multiGuestManager already exists
        // when its listener is set.
        multiGuestManager.listener = slotStatusListener
    }

    fun setSlots(slots: List<SlotInfoView>?) {
        // A null or empty list stops all eight players and clears slots, so findSlotInfo finds
        // nothing afterwards.
        if (slots == null || slots.isEmpty()) {
            players.forEach { slot ->
                slot.stop()
            }
            multiGuestManager.stopAll()
            this.slots = null
        } else {
            this.slots = slots
            // Players whose slot id is missing from a non-empty list are left as they are. A slot
            // id outside 1 to 8 makes player(slotId) throw.
            slots.forEach { slot ->
                val slotId = slot.slotId
                val player = player(slotId)
                val playUrl = slot.rtmpPlayUrl
                if (playUrl.isNullOrEmpty()) {
                    player.stop()
                } else {
                    // A slot being polled is skipped. Otherwise play runs when the URL changed or
                    // the player is not playing. For example, the same URL on a playing player
                    // causes no call, while the same URL on a stopped player replays it.
                    if (!multiGuestManager.isRunning(slotId)
                            && (player.playUrl != playUrl || !player.player.isPlaying)) {
                        player.play(playUrl)
                    }
                }
            }
        }
    }

    /**
     * This is slot 1's player, because the list is built in order from 1 to 8. It is never null
     * while that list holds eight entries.
     */
    val videoPlayer: VideoPlayer?
        get() = players.getOrNull(0)?.player

    private fun player(slotId: Int): SlotPlayer {
        return players.first { it.slotId == slotId }
    }

    /**
     * The buffer settings are read once for each player at construction, so later DevSetting
     * changes do not reach these players.
     */
    private fun createPlayer(slotId: Int): SlotPlayer {
        val context = LineCastApp.getInstance() as Context
        val minBufferMs = FeatureFlags.rtmpMinBufferMs.value
        val maxBufferMs = FeatureFlags.rtmpMaxBufferMs.value
        val bufferForPlaybackMs = FeatureFlags.rtmpBufferForPlaybackMs.value
        val bufferForPlaybackAfterRebufferMs =
            FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.value
        val hlsMinBufferMs = FeatureFlags.hlsMinBufferMs.value
        val hlsMaxBufferMs = FeatureFlags.hlsMaxBufferMs.value
        val hlsBufferForPlaybackMs = FeatureFlags.hlsBufferForPlaybackMs.value
        val hlsBufferForPlaybackAfterRebufferMs =
            FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.value
        val player = RemoteVideoPlayer(
            context,
            LiveVideoPlayerService::class.java,
            true,
            minBufferMs,
            maxBufferMs,
            bufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs,
            hlsMinBufferMs,
            hlsMaxBufferMs,
            hlsBufferForPlaybackMs,
            hlsBufferForPlaybackAfterRebufferMs
        )
        // Binding may not have finished by the time of the first play. Until it has, play logs and
        // returns without preparing.
        player.bindService()
        player.setArguments(PlayerLogBundleFactory.createLogArguments(LineCastApp.getInstance() as Context))
        player.setVideoPlayerListener(playerBuilder)
        player.setVideoPlayerLogger(object: VideoPlayerLogger {
            override fun log(tag: String?, message: String?) {
                Logger.log("SlotPlayerPIP($slotId)", "$tag $message")
            }
        })
        player.setUserAgent(UserAgentProvider.getUserAgent())
        return SlotPlayer(player, slotId)
    }

    /**
     * Each player is released and detached from its listener and logger before it is destroyed and
     * unbound.
     */
    fun release() {
        players.forEach { slot ->
            slot.player.release()
            slot.player.clearSurface()
            slot.player.setVideoPlayerListener(null)
            slot.player.setVideoPlayerLogger(null)
            slot.player.destroy()
            slot.player.unbindService()
        }
        multiGuestManager.stopAll()
        // Clearing this undoes the link made in init.
        multiGuestManager.listener = null
    }

    /**
     * The secondary constructor starts playUrl as an empty string. That never equals a real URL,
     * so the first play call always prepares.
     */
    private class SlotPlayer private constructor(val player: RemoteVideoPlayer, val slotId: Int, var playUrl: String) {
        constructor(player: RemoteVideoPlayer, slotId: Int) : this(player, slotId, "")

        var buffering = false

        /**
         * The log line appears only while playing, but release and the flag resets always happen.
         */
        fun stop() {
            if (player.isPlaying) {
                log("stop:$playUrl")
            }
            player.release()
            prepareExecuted = false
            buffering = false
        }

        /**
         * This is true from a prepare call until stop. It makes repeated play calls with the same
         * URL return without preparing again.
         */
        private var prepareExecuted = false
        fun play(url: String) {
            if (!player.isServiceConnected) {
                log("play not connected to the server")
                return
            }
            // A new URL clears the flag, so the stream gets prepared even if a previous prepare
            // already happened.
            if (playUrl != url) {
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
            buffering = false
            playUrl = url
            val type = if (url.startsWith("rtmp")) ContentType.RTMP else if (url.startsWith("file://")) ContentType.MP4 else ContentType.HLS
            player.prepareWithContentType(Uri.parse(url), type)
        }

        private fun log(message: String) {
            Logger.log("SlotPlayerPIP($slotId)", message)
        }

    }
}
