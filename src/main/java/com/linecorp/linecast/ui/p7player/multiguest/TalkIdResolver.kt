package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel.MultiAudioTalkInfoFetcher
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import kotlinx.coroutines.launch

/**
 * 결과에서 TalkId를 꺼내 talk 정보를 불러온 뒤 callback을 실행한다.
 */
internal class TalkIdResolver(private val fragment: MultiGuestFragment, val callback: ((Result<Any>) -> Unit)?, private val key: String) : (Result<Any>) -> Unit {
    /**
     * Failures and results without a talkId reach the callback at once; with a talkId the callback
     * runs through ResultForwarder after talk info is fetched.
     */
    override fun invoke(result: Result<Any>) {
        if (result.isSuccess) {
            val value = (result.getOrNull() as ResultContainer<*>?)
                    ?.result

            val resultObject = value as MultiAudioInfoView?
            val talkId = resultObject?.talkId

            if (talkId != null) {
                val viewModel = fragment.viewModel
                // While a fetch is pending, a second result with a talkId waits for it before
                // fetching, so its callback is still called.
                val previousJob = viewModel.talkJob
                val fetcher = MultiAudioTalkInfoFetcher(viewModel, key, talkId, ResultForwarder(this, result))
                viewModel.talkJob = viewModel.viewModelScope.launch {
                    previousJob?.join()
                    fetcher.invoke(this)
                }
            } else {
                // Clears any stale talk info when the result carries no talk.
                fragment
                        .viewModel
                        .setTalkInfo(null)

                callback?.invoke(result)
            }
        } else {
            callback?.invoke(result)
        }
    }
}
