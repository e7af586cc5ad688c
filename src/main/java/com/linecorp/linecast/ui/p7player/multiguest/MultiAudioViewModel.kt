/*
 * Keeps the state of a multi-guest audio session in LiveData and sends its network requests from
 * viewModelScope. fetchMultiAudioInfo loads the session info on IO, stores it with its join type
 * and recomputes isOnAir for the signed-in user. Only this fetch is tracked, in infoJob, so a
 * newer one cancels the older. Talk state always passes through setTalkInfo, which resets slot
 * selections when the talk ends or its poll changes. Other requests run as separate launched
 * blocks that report a Result to a callback.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiclient.p7model.UserTinyView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.util.LoginHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RequestAwaiter
import kotlinx.coroutines.CoroutineScope

class MultiAudioViewModel : ViewModel() {

    // region Fields
    internal var infoJob: Job? = null
    internal var talkJob: Job? = null
    internal var invitationJob: Job? = null

    /**
     * Shared placeholder that selfUser returns for every call made while logged out.
     */
    private val emptyUser = UserTinyView("", "", "")
    /**
     * Filled on the first logged-in read of selfUser and reused after that; nothing in this class
     * resets it.
     */
    private var cachedSelfUser: UserTinyView? = null

    /**
     * Overwritten as soon as fetchMultiAudioInfo is called, so it holds the last requested id even
     * if that request fails or is cancelled.
     */
    internal var multiAudioId: String = ""

    internal val isBusy = MutableLiveData(false)
    internal val isConnecting = MutableLiveData(false)
    internal val hostUser = MutableLiveData<UserView>()
    internal val joinType = MutableLiveData<MultiAudioInfoView.JoinType>()
    val multiAudioInfo = MutableLiveData<MultiAudioInfoView?>()
    internal val talkInfo = MutableLiveData<MultiAudioTalkInfoView?>()
    internal val isOnAir = MutableLiveData(false)
    internal val isStreamer = MutableLiveData(false)
    internal val isAdmin = MutableLiveData(false)
    // endregion Fields

    // region Functions
    val selfUser: UserTinyView get() {
        // While logged out this returns emptyUser even if a user was cached earlier. While logged
        // in it returns the cached user, or builds one from the session's id, name and profile
        // image and caches it.
        if (!LoginHelper.isLoggedIn())
            return emptyUser
        cachedSelfUser?.let {
            return it
        }
        return UserTinyView(
                LineCastApp.getSession().userId,
                LineCastApp.getSession().userName,
                LineCastApp.getSession().profileImageUrl
        ).also {
            cachedSelfUser = it
        }
    }

    fun fetchMultiAudioInfo(
            multiAudioId: String,
            callback: (Result<ResultContainer<MultiAudioInfoView>>) -> Unit
    ) {
        this.multiAudioId = multiAudioId
        // Only one info request runs at a time; a second call while one is pending cancels the
        // earlier request and fetches the newer id.
        infoJob?.cancel()
        infoJob = viewModelScope.launch {
            // Any exception from the request or from the LiveData updates becomes a failure Result
            // instead of escaping the coroutine.
            val result = try {
                val result = withContext(Dispatchers.IO) {
                    RxAwait.awaitRequestWithArg(F2RAClosure, multiAudioId)
                }
                // A container whose result is null leaves all LiveData unchanged but still reaches
                // the callback as a success.
                result.result?.let {
                    multiAudioInfo.value = it
                    joinType.value = it.joinType
                    updateOnAir(it)
                }
                Result.success(result)
            } catch (e: Exception) {
                Result.failure(e)
            } finally {
                // Cleared in finally, unless a newer request has already replaced this job.
                if (infoJob === coroutineContext[Job]) infoJob = null
            }
            // Runs after the finally block, so infoJob is already cleared when the callback sees
            // the result.
            withContext(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    fun setTalkInfo(talkInfo: MultiAudioTalkInfoView?) {
        val prevTalkInfo = this.talkInfo.value

        // Ignore if nothing has been changed.
        if (prevTalkInfo == talkInfo) return

        // A null talk, or one without a talkId, counts as no talk: slot selections are reset and
        // talkInfo becomes null.
        if (talkInfo == null || talkInfo.talkId == null) {
            clearSlotPlayInfos()
            this.talkInfo.value = null
        } else {
            // Example: a previous poll id of 3 and a new one of 4 reset slot selections, while 3
            // and 3 keep them; moving from no poll to a poll also resets them.
            if (prevTalkInfo?.debatePollInfo?.pollId != talkInfo.debatePollInfo?.pollId) {
                clearSlotPlayInfos()
            }
            this.talkInfo.value = talkInfo
        }
    }

    internal fun clearTalkJob() {
        // Called from MultiAudioTalkInfoFetcher's finally block without checking which job the
        // field holds.
        talkJob = null
    }

    internal fun clearInvitationJob() {
        invitationJob = null
    }

    fun requestTalk(
            multiAudioTalkRequest: MultiAudioTalkRequest,
            action: (Result<ResultContainer<MultiAudioTalkInfoView>>) -> Unit
    ) {
        // The launched job is not stored, so repeated calls run side by side and are cancelled
        // only with viewModelScope; the request functions below behave the same way.
        viewModelScope.launch(block = MultiAudioTalkSender(multiAudioTalkRequest, action))
    }

    fun updatePoll(pollInfo: DebatePollInfoView, isVoted: Boolean) {
        val talk = talkInfo.value ?: return

        // An update that is not a vote and carries an unchanged poll is dropped; a vote always
        // goes ahead so the count can change.
        if (!isVoted && talk.debatePollInfo == pollInfo)
            return

        // The count rises only for a vote on a poll that reports being voted: null becomes 1 and 2
        // becomes 3; otherwise it stays as it is, null included.
        val finishedPollCount = talk.finishedPollCount.let { count ->
            if (isVoted && pollInfo.getHasBeenVoted())
                (count ?: 0).plus(1)
            else
                count
        }
        val newTalk = talk.copy(debatePollInfo = pollInfo, finishedPollCount = finishedPollCount)
        // Going through setTalkInfo means a changed poll id also resets slot selections.
        setTalkInfo(newTalk)
    }

    fun submitVote(
            pollId: Long,
            voteUserId: String?,
            action: (Result<ResultContainer<Unit>>) -> Unit
    ) {
        viewModelScope.launch(block = DebateBestSpeakerCoroutine(pollId, voteUserId, action))
    }

    private fun clearSlotPlayInfos() {
        multiAudioInfo.value?.run {
            // A null slot list becomes an empty ArrayList; each play info keeps its other fields
            // but loses selectedIndex, and slots without play info are copied unchanged.
            val slotInfos = slotInfos.orEmpty().map {
                it.copy(slotPlayInfo = it.slotPlayInfo?.copy(selectedIndex = null))
            }
            multiAudioInfo.value = copy(slotInfos = ArrayList(slotInfos))
        }
    }

    fun setMultiAudioInfo(info: MultiAudioInfoView) {
        // Unlike fetchMultiAudioInfo, this leaves joinType as it is.
        multiAudioInfo.value = info
        updateOnAir(info)
    }

    internal fun updateOnAir(info: MultiAudioInfoView) {
        // The first slot whose user id matches selfUser's id decides; a missing list or no
        // matching slot gives false.
        val newOnAir = info.slotInfos?.find { it.userView?.id == selfUser.id }?.isOnAir() ?: false
        if (isOnAir.value != newOnAir) {
            isOnAir.value = newOnAir
        }
    }

    fun fetchSlotStatus(
            slotId: String,
            action: (Result<ResultContainer<SlotStatusView>>) -> Unit
    ) {
        viewModelScope.launch(block = MultiGuestFetchCoroutine(slotId, action))
    }

    fun inviteUsers(
            request: InviteMultiAudioRequest,
            action: (Result<ResultContainer<MultiAudioInvitationView>>) -> Unit
    ) {
        viewModelScope.launch(block = InviteMultiAudioCoroutine(request, action))
    }

    fun cancelInvitations(
            request: MultiAudioInvitationIdListRequest,
            action: (Result<ResultContainer<Unit>>) -> Unit
    ) {
        viewModelScope.launch(block = MultiAudioInvitationIdListCoroutine(request, action))
    }

    fun endMultiAudio(talkId: String, action: (Result<ResultContainer<Unit>>) -> Unit) {
        viewModelScope.launch(block = AudioIdRequestCoroutine(talkId, action))
    }
    // endregion Functions

    // region Request helpers

    class PollAnswerSubmitter(
        private val request: PollSubmitAnswerRequest,
        private val callback: (Result<ResultContainer<DebatePollInfoView>>) -> Unit
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * The request is awaited on IO, and any exception becomes a failure Result instead of
         * being thrown.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            val result = try {
                val result = withContext(Dispatchers.IO) {
                    RequestAwaiter.awaitRequestWithArg(PollSubmitAnswerLambda, request)
                }
                Result.success(result)
            } catch (e: Exception) {
                Result.failure<ResultContainer<DebatePollInfoView>>(e)
            }
            // The callback always runs in the Main context, after the request context has been
            // left, whether the request succeeded or failed.
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }

    /**
     * Sends the request through MultiAudioRequests.unmute2 and reports the Result to the callback
     * on Main.
     */
    internal class MultiAudioIdRunner(
        private val request: MultiAudioIdRequest,
        private val callback: (Result<ResultContainer<Unit>>) -> Unit
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val result = try {
                val result = withContext(Dispatchers.IO) {
                    RequestAwaiter.awaitRequestWithArg(
                        { r, cc -> MultiAudioRequests.unmute2(r, cc) },
                        request
                    )
                }
                Result.success(result)
            } catch (e: Exception) {
                Result.failure<ResultContainer<Unit>>(e)
            }
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }

    /**
     * Fetches talk info for a talk id and time through getTalkInfo2 and pushes the result into the
     * view model before the optional callback runs.
     */
    internal class MultiAudioTalkInfoFetcher(
        private val viewModel: MultiAudioViewModel,
        private val talkId: String,
        private val talkTime: Long,
        private val callback: ((Result<ResultContainer<MultiAudioTalkInfoView>>) -> Unit)?
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val result = try {
                val result = withContext(Dispatchers.IO) {
                    RequestAwaiter.awaitRequestWithArgs(
                        { t, l, cc -> MultiAudioRequests.getTalkInfo2(t, l, cc) },
                        talkId, talkTime
                    )
                }
                // Runs after withContext(IO) returns, back in the coroutine's own context; a null
                // result makes setTalkInfo clear the talk and its slot selections.
                @Suppress("UNCHECKED_CAST")
                viewModel.setTalkInfo(result.result as MultiAudioTalkInfoView?)
                Result.success(result)
            } catch (e: Exception) {
                Result.failure<ResultContainer<MultiAudioTalkInfoView>>(e)
            } finally {
                // Clears talkJob on success and on failure, without the identity check
                // fetchMultiAudioInfo uses for infoJob.
                viewModel.clearTalkJob()
            }
            withContext(Dispatchers.Main) {
                // With a null callback, only the talkInfo update from a successful fetch remains.
                callback?.invoke(result)
            }
        }
    }
    // endregion Request helpers
}
