/*
 * Wraps a RecorderManager for one guest slot and turns its callbacks into slot-level listener
 * events. recorderCallback reports the current slot and stream key on encoder errors and on
 * broadcasts closed with a non-zero code. It reports the slot's volume on volume changes and only
 * logs broadcast errors. A slotId of 0 marks an unassigned slot and suppresses every listener
 * call, which release relies on.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.p7creator2.RecorderManager
import com.linecorp.yuki.camera.effect.android.model.StickerItem
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType
import com.linecorp.yuki.live.android.YukiLiveConstants
import com.symelor.core.Nelo2Log

class MultiGuestRecordingController {
    internal var recorder: RecorderManager? = null

    public var slotId: Int = 0

    internal var streamingUrlInfo: StreamingUrlInfo? = null

    internal var listener: Listener? = null

    /**
     * Falls back to an empty string while no streaming URL info is set.
     */
    val streamKey: String
        get() = streamingUrlInfo?.streamKey ?: ""

    val isRecording: Boolean
        get() = recorder?.isBroadcastingOnAir() ?: false

    internal val recorderCallback = object : RecorderManager.RecorderListener {
        override fun onCameraReady2() {
            // Do nothing
        }

        override fun onEncoderError() {
            if (slotId != 0) {
                listener?.onStreamKeyReady(slotId, streamKey)
            }
        }

        // Logs the converted error, the raw code, the URL info and the app's recent log lines in
        // one warning; the listener is not told.
        override fun onBroadcastError2(code: Int) {
            val logs = LineCastApp.getInstance().recentLogs
            val error = YukiLiveConstants.ErrorCode.convert(code)
            val info = streamingUrlInfo.toString()
            Nelo2Log.warnDirect(
                    "Recording", "Panel", "error:($error($code))\nstreamingUrlInfo:$info \nlogs:${logs.joinToString("\n")}")
        }

        // A close code of 0 is not reported; for example, errc 5 on slot 2 sends slot 2 and the
        // current stream key.
        override fun onBroadcastClosed2(errc: Int) {
            if (errc != 0 && slotId != 0) {
                listener?.onStreamKeyReady(slotId, streamKey)
            }
        }

        override fun onBroadcastStarted() {
            // Do nothing
        }

        override fun onVolumeChanged(volume: Int) {
            if (slotId != 0) {
                listener?.onSlotStateChanged(slotId, volume)
            }
        }

        override fun onChannelClosed2(i: Int) {
            // Do nothing
        }

        override fun onBufferingChanged(buffering: Boolean) {
            // Do nothing
        }

        override fun onChannelActiveChanged(channelNumber: Int, active: Boolean) {
            // Do nothing
        }

        override fun onFaceTrigger(faceId: Int, face: YukiFaceTriggerType?) {
            // Do nothing
        }

        override fun onFaceStickerChanged(sticker: StickerItem?) {
            // Do nothing
        }
    }

    fun setMuted(muted: Boolean) {
        recorder?.setMute(muted)
    }

    fun release() {
        // slotId is reset before the recorder is released, so the slotId checks drop any callback
        // fired during or after release.
        slotId = 0
        streamingUrlInfo = null
        recorder?.release()
        recorder = null
    }

    interface Listener {
        fun onStreamKeyReady(slotId: Int, streamKey: String)
        fun onSlotStateChanged(slotId: Int, volume: Int)
    }
}
