/*
 * Handles the result of an earlier step and then registers the stream on air. A successful value
 * that is cover image info goes into the request; anything else becomes null, and registration
 * goes ahead without a cover. The request fields come from the view model, and OnAirRegisterCall
 * is launched in the view model scope. The nested onResult callback stores the returned streaming
 * URL info and starts recording. On failure it stops the preview and maps the status code to an
 * error dialog, a toast, or no message.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.live.R
import com.linecorp.yuki.live.android.YukiLiveService
import kotlinx.coroutines.launch

internal class StartBroadcastAction(private val activity: BroadCastingMainActivity2,
                                    private val title: String) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        activity.runHideDialogs()

        val viewModel = activity.viewModel
        val coverImageUrlInfo = result.getOrNull() as? OnAirRegisterRequest.CoverImageInfo // 실패하면 null
        val onAirVersion = YukiLiveService.getVersion()
        val onResult: (Result<Any?>) -> Unit = onResult@{ res: Result<Any?> ->
            if (!FragmentUtils.isActivityAlive(this.activity)) return@onResult
            if (res.isSuccess) {
                val resultEntity = res.getOrNull() as? ResultContainer<StreamOnAirView>
                val urlInfo = resultEntity?.result?.urlInfo
                // The value is assigned even when it is null, so a response without urlInfo clears
                // any earlier URL info.
                viewModel.streamingUrlInfo = urlInfo

                if (urlInfo != null) {
                    activity.startRecording(urlInfo)
                } else {
                    Logger.d("registerStream urlInfo is null")
                }
            } else {
                activity.runStopPreview()
                val exception = res.exceptionOrNull()
                // A failure that is not a BaseResponse gets code 0, which falls into the else
                // branch and shows the certification error.
                val statusCode = if (exception is BaseResponse) exception.code else 0
                when (statusCode) {
                    // These two codes stop the preview without showing any message.
                    451, 471 -> {
                    }
                    503 -> activity.showErrorDialog(R.string.preview_error_ch_full)
                    473 -> activity.showErrorDialog(R.string.preview_error_simulcasting)
                    404 -> activity.showErrorDialog(R.string.liveglobal_noti_toast_streamtimepassed)
                    400 -> activity.showErrorDialog(R.string.preview_title_error_banned)
                    472 -> {
                        // Code 472 can only come from a BaseResponse, so the cast holds here; the
                        // server's message is shown and the status screen is closed.
                        UiUtil.showToast((exception as BaseResponse).responseMessage)
                        activity.runCloseStatus()
                    }
                    else -> activity.showErrorDialog(R.string.preview_error_cms_certification)
                }
            }
        }

        val category = viewModel.category.value
        val categoryId = category?.id ?: 0L
        val userId = viewModel.userInfo.id
        // A null live mode falls back to VIDEO, and the chosen mode decides which of the
        // mode-specific fields below are sent.
        val liveMode = viewModel.liveMode.value ?: LiveMode.VIDEO
        val effectiveAccessPolicy = viewModel.effectiveAccessPolicy.value
        // The region flag sent is the inverse of isEffectiveLiveOnly.
        val effectiveRegion = viewModel.isEffectiveLiveOnly.not()
        // The coin group id is sent only outside multi-audio, and the background and seat types
        // only in multi-audio, so each is null in the other mode.
        val coinGroupId = viewModel.cachedTimestamp.takeIf { liveMode != LiveMode.MULTI_AUDIO }
        val multiAudioBackgroundType = viewModel.multiAudioBackgroundType.value.takeIf { liveMode == LiveMode.MULTI_AUDIO }
        val multiAudioSeatType = viewModel.multiAudioSeatType.value.takeIf { liveMode == LiveMode.MULTI_AUDIO }
        // When a seat type is present, its ordinal is cached in the seat setting before the
        // request is built.
        multiAudioSeatType?.let { viewModel.multiAudioSeatSetting.cachedValue = it.ordinal }

        // register..
        val request = OnAirRegisterRequest(userId, this.title, coverImageUrlInfo, categoryId, effectiveAccessPolicy, effectiveRegion, onAirVersion,
                coinGroupId, liveMode, multiAudioBackgroundType, multiAudioSeatType)

        viewModel.viewModelScope.launch(block = OnAirRegisterCall(request, onResult))
    }
}
