/*
 * This suspend block reapplies the resume state for the current live mode. In multi-audio it
 * refreshes the menu and moves the recorder to audio-only. In audio it hands off to the live mode
 * transfer manager. In any other mode, including a null mode, it reselects the cached sticker and
 * filter.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RestoreResumeSettingCoroutine(private val activity: BroadCastingMainActivity2)
    : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel

        Logger.log("BroadCastingMainActivity", "restoreResumeSetting liveMode:${viewModel.liveMode.value}")
        if (viewModel.liveMode.value == LiveMode.MULTI_AUDIO) {
            // It waits 200 ms before refreshing the menu, and the other branch pauses for the same
            // time.
            delay(200L)
            activity.runRefreshMenu()
            // The recorder is only reinitialized when it is not already audio-only, so running the
            // restore again leaves an audio-only recorder alone.
            if (!activity.recorderManager.isAudioOnly) {
                activity.recorderManager.reinitForAudioOnlyMode(activity, activity.broadcastListener)
            }
        } else if (viewModel.liveMode.value == LiveMode.AUDIO) {
            activity.liveModeTransferManager.transfer(LiveMode.AUDIO, false, true, activity::setRadioBitmapAfterAnimation)
        } else {
            delay(200L)
            activity.filterStickerFragment.selectSticker(viewModel.resumeStickerSetting.cachedValue)
            activity.filterStickerFragment.selectFilter(viewModel.resumeFilterSetting.cachedValue)
        }
    }
}
