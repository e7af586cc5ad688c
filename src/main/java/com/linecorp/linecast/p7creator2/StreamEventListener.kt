/*
 * Reflects recorder events in the broadcasting activity. Buffering, close and encoder-error events
 * drive the status timer and the stream-finish check. A broadcast start connects chat and guest
 * calls, and channel events pause, reset or update guest calls. Face triggers and sticker changes
 * toggle two hint labels and persist the selected sticker id. Each method works through the
 * activity and its view model, and several first check that the activity is alive or that the hint
 * view exists.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.symelor.core.Nelo2Log
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.R
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.yuki.camera.effect.android.model.StickerItem
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType
import com.linecorp.yuki.live.android.YukiLiveConstants

/**
 * 레코더 이벤트를 처리함
 */
internal class StreamEventListener(private val activity: BroadCastingMainActivity2)
    : RecorderManager.RecorderListener {

    override fun onCameraReady2() {
        val container = activity.findViewById<FrameLayout>(R.id.camera_contents_layout)
        // A missing container is skipped; otherwise its background becomes transparent.
        container?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onBufferingChanged(buffering: Boolean) {
        if (!FragmentUtils.isActivityAlive(activity)) return

        if (buffering)
            activity.showStatusNotificationIfNeeded()
        else
            activity.runStopTimer()
    }

    override fun onBroadcastStarted() {
        activity.runStopTimer()
        // The timer is stopped first. A start that arrives outside the RTMPConnected state stops
        // the stream, but the play info and chat steps below still run.
        if (activity.isStreamState(BroadCastingMainActivity2.StreamState.RTMPConnected).not()) {
            activity.stopStream(false)
        }

        // With no play info yet, only updatePlayInfo is called; the chat session and guest call
        // update run only when play info already exists.
        if (activity.viewModel.streamerPlayInfo == null) {
            activity.updatePlayInfo()
        } else {
            activity.initChatSession()
            activity.updateGuestCall("onRtmpSessionStarted")
        }

        // Chat is reset only when the guest flag is not set.
        if (activity.isGuestFlag.not()) {
            activity.runResetChat()
        }
    }

    /**
     * 아무이유 없을 떈 그냥 무시함
     */
    override fun onBroadcastClosed2(reason: Int) {
        // Any nonzero reason is handled the same way as an encoder error.
        if (reason != 0) {
            activity.runStopTimer()
            activity.checkStreamFinishReason()
        }
    }

    override fun onBroadcastError2(errorcode: Int) {
        val app = LineCastApp.getInstance()
        val logs = app.recentLogs
        val error = YukiLiveConstants.ErrorCode.convert(errorcode)
        // Errors are only logged, with the converted name, the raw code, the current streaming URL
        // info and the app's recent log lines; no UI or stream state changes.
        Nelo2Log.error("Recording", "Host", "error:($error($errorcode))" +
                "\nstreamingUrlInfo:${activity.viewModel.streamingUrlInfo} \nlogs:" + logs.joinToString("\n"))
    }

    override fun onEncoderError() {
        activity.runStopTimer()
        activity.checkStreamFinishReason()
    }

    override fun onChannelActiveChanged(channelKey: Int, active: Boolean) {
        if (active) {
            activity.pauseGuestCall(channelKey)
        } else {
            activity.resetGuestCall(channelKey)
        }
    }

    override fun onChannelClosed2(channelKey: Int) {
        activity.updateGuestCall("onGuestCallChannelClosed channelKey:$channelKey")
    }

    override fun onVolumeChanged(level: Int) {
        // The volume level is always applied to slot index 1.
        this.activity.multiGuestFragment.updateSlotVolume(1, level, true)
    }

    override fun onFaceTrigger(faceCount: Int, yukiFaceTriggerType: YukiFaceTriggerType?) {
        // Only face_detect_view is checked for presence, and this happens before any visibility
        // change.
        if (activity.findViewById<TextView>(R.id.face_detect_view) == null)
            return

        // A detected face hides both hints whatever the trigger type.
        if (faceCount > 0) {
            activity.findViewById<TextView>(R.id.face_detect_view).visibility = View.INVISIBLE
            activity.findViewById<TextView>(R.id.mouth_open_view).visibility = View.INVISIBLE

            return
        }

        if (yukiFaceTriggerType == null)
            return

        when(yukiFaceTriggerType){
            YukiFaceTriggerType.Unknown -> {
                activity.findViewById<TextView>(R.id.face_detect_view).visibility = View.INVISIBLE
                activity.findViewById<TextView>(R.id.mouth_open_view).visibility = View.INVISIBLE
            }
            // Eye-blink triggers show the face hint, while mouth-open triggers show the mouth
            // hint; the two are never visible together.
            YukiFaceTriggerType.EyeBlink, YukiFaceTriggerType.ExclusiveEyeBlink -> {
                activity.findViewById<TextView>(R.id.face_detect_view).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.mouth_open_view).visibility = View.INVISIBLE
            }
            YukiFaceTriggerType.MouthOpen, YukiFaceTriggerType.MouthOpenBegin -> {
                activity.findViewById<TextView>(R.id.face_detect_view).visibility = View.INVISIBLE
                activity.findViewById<TextView>(R.id.mouth_open_view).visibility = View.VISIBLE
            }
            // Trigger types not listed here leave both hints as they are.
            YukiFaceTriggerType.FaceDetect -> {
                activity.findViewById<TextView>(R.id.face_detect_view).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.mouth_open_view).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    override fun onFaceStickerChanged(stickerItem: StickerItem?) {
        if (activity.findViewById<TextView>(R.id.face_detect_view) == null)
            return

        // A null sticker hides both hints, and handling continues below.
        if (stickerItem == null) {
            activity.findViewById<TextView>(R.id.face_detect_view).visibility = View.INVISIBLE
            activity.findViewById<TextView>(R.id.mouth_open_view).visibility = View.INVISIBLE
        }

        // Having no sticker is stored as -1 in both the current id and the resume setting, and
        // RestoreResumeSettingCoroutine later reselects this resume value.
        val stickerId = stickerItem?.stickerId ?: -1
        activity.viewModel.stickerId = stickerId
        activity.viewModel.resumeStickerSetting.cachedValue = stickerId


        activity.filterStickerFragment.onChangedFaceSticker(stickerItem)

        // The prefix is chosen by isPollOpen.
        val prefix =
                        if (activity.isPollOpen)
                            "OnAir Recorder"
                        else
                            "Preview Recorder"
        activity.logRecorderEvent(prefix, "sticker")

        val stickerName = stickerItem?.sticker?.name ?: "No Sticker"
        // The index is null when there is no sticker; otherwise the fragment resolves it.
        val selectedIndex = if (stickerItem != null) activity.filterStickerFragment.getSelectedStickerIdx(stickerItem) else null
        activity.showMessage("Sticker_Select", stickerName, selectedIndex)
    }
}
