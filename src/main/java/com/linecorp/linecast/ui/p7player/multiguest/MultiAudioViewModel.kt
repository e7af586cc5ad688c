package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RequestAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MultiAudioViewModel {

    /**
     * Sends a poll answer and reports success or failure to the callback; a failed request never
     * throws out of invoke, it arrives as Result.failure.
     */
    class PollAnswerSubmitter(
        private val request: PollSubmitAnswerRequest,
        private val callback: (Result<ResultContainer>) -> Unit
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val result = try {
                val result = withContext(Dispatchers.c()) {
                    RequestAwaiter.awaitRequestWithArg(PollSubmitAnswerLambda, request)
                }
                Result.success(result)
            } catch (e: Exception) {
                Result.failure<ResultContainer>(e)
            }
            // The callback always runs in the b() context, after the request context has been
            // left, whether the request succeeded or failed.
            withContext(Dispatchers.b()) {
                callback.invoke(result)
            }
        }
    }

    /**
     * Same flow as PollAnswerSubmitter, but the request goes through MultiAudioRequests.unmute2.
     */
    private class MultiAudioIdRunner(
        private val request: MultiAudioIdRequest,
        private val callback: (Result<ResultContainer>) -> Unit
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val result = try {
                val result = withContext(Dispatchers.c()) {
                    RequestAwaiter.awaitRequestWithArg(
                        { r, cc -> MultiAudioRequests.unmute2(r, cc) },
                        request
                    )
                }
                Result.success(result)
            } catch (e: Exception) {
                Result.failure<ResultContainer>(e)
            }
            withContext(Dispatchers.b()) {
                callback.invoke(result)
            }
        }
    }

    /**
     * Fetches talk info, stores it on the view model, then reports to the optional callback.
     */
    private class MultiAudioTalkInfoFetcher(
        private val viewModel: MultiAudioViewModel,
        private val talkId: String,
        private val talkTime: Long,
        private val callback: ((Result<ResultContainer>) -> Unit)?
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val result = try {
                val result = withContext(Dispatchers.c()) {
                    RequestAwaiter.awaitRequestWithArgs(
                        { t, l, cc -> MultiAudioRequests.getTalkInfo2(t, l, cc) },
                        talkId, talkTime
                    )
                }
                // Talk info is only stored when the request succeeds; on failure the previous
                // value is kept.
                @Suppress("UNCHECKED_CAST")
                viewModel.setTalkInfo(result.result as MultiAudioTalkInfoView?)
                Result.success(result)
            } catch (e: Exception) {
                Result.failure<ResultContainer>(e)
            } finally {
                // Runs on success and failure alike, and before the callback, so the job is
                // already cleared when the callback sees the result.
                viewModel.clearTalkJob()
            }
            withContext(Dispatchers.b()) {
                // With a null callback the fetch still runs and still stores the talk info.
                callback?.invoke(result)
            }
        }
    }
}
