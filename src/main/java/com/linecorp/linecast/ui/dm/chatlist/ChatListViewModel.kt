/*
 * Backs one direct-message conversation screen. Repository calls fill LiveData with loaded, older,
 * polled and sent messages. Nested Observer classes turn those results into the observable flags
 * the UI binds to. After a load, ResultObserver derives the account, block, mute and penalty
 * flags, stores the newest chatSn and starts polling. Polling runs on a main-looper Handler:
 * schedulePoll keeps one pending message, and the result and error observers reschedule it from
 * the last known chatSn. Image sends pass through the uploader first; text and gift sends go
 * straight to the repository, and all sends report on sendResult.
 */
package com.linecorp.linecast.ui.dm.chatlist

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageListContainer
import com.linecorp.linecast.apiclient.p7model.ObsInfo
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.messageboard.model.UserPenalty
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.PenaltyMessages
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.dm.callback.RetryListener
import com.linecorp.linecast.ui.dm.chat.DmPrivateGiftItem
import com.linecorp.linecast.ui.dm.chat.DmPrivateTextItem
import com.linecorp.linecast.ui.dm.chat.ImageChatItem
import com.linecorp.linecast.ui.dm.obsupload.DmImageUploader
import com.linecorp.linecast.ui.dm.obsupload.UploadRequest
import com.linecorp.linecast.ui.dm.repository.DirectMessageRepository

class ChatListViewModel : ViewModel(), RetryListener {
    /**
     * Read once when the ViewModel is built, so every poll of this screen uses the same delay.
     */
    private val pollIntervalMillis: Long = GlobalConfigManager.getInstance().directMessagePollingInterval

    val refreshing = MutableLiveData<Boolean>()
    val isEmpty = ObservableBoolean(false)
    val isVisible = ObservableBoolean(false)
    val needAccept = ObservableBoolean(false)
    val isOfficialAccount = ObservableBoolean(false)
    val hostIsOfficialAccount = ObservableBoolean(false)
    val isDeleted = ObservableBoolean(false)
    /**
     * Combined snapshot of isDeleted, isVisible, isOfficialAccount and hasPenalty; it does not
     * follow those fields by itself and is rebuilt by hand after they change.
     */
    val viewState = ObservableField<UserStatus>()
    val isMuted = ObservableBoolean(false)
    val hasPenalty = ObservableBoolean(false)
    val penaltyInfo = ObservableField<String>()
    val canSend = ObservableBoolean(false)
    val isHotline = ObservableBoolean(false)
    val latestTime = MutableLiveData<Long>()
    private val pollingEnabled = MutableLiveData<Boolean>()

    val pageState = ActionBarViewState()
    val loadState = LoadStateHolder()
    val isReady = MutableLiveData<Boolean>()

    internal val repository = DirectMessageRepository()
    private val uploader = DmImageUploader<ImageChatItem>()

    val retrying = MutableLiveData<Boolean>()

    // Whether the gift panel is open below the message list
    val showGiftContainer = MutableLiveData<Boolean>()

    //message list control, load chat history
    val chatId = MutableLiveData<String>()
    var searchKeyword: String? = null
    val messageListData = MutableLiveData<DirectMessageListContainer>()
    internal val loadError = MutableLiveData<Throwable>()

    //load old messages
    val olderMessages = MutableLiveData<DirectMessageListContainer>()
    val olderLoadError = MutableLiveData<Throwable>()

    //polling
    internal val lastChatSn = MutableLiveData<Int>()
    val pollResult = MutableLiveData<DirectMessageListContainer>()
    internal val pollError = MutableLiveData<Throwable>()

    //sending
    val sendResult = MutableLiveData<UploadResult>()

    //api call
    val apiResult = MutableLiveData<ResultContainer<Any>>()
    val apiError = MutableLiveData<Throwable>()


    val isBlocked = MutableLiveData<Boolean>()
    /**
     * Together with oldestChatSn, this describes the next page of older messages; both are updated
     * only when a response is non-null.
     */
    var hasMore = false
    /**
     * Stays -1 until a load returns at least one message, or when the first message has no chatSn.
     */
    var oldestChatSn = -1
    val scrollToBottom = MutableLiveData<Boolean>()

    /**
     * Set back to false by LoadMoreObserver and LoadErrorObserver, so it clears whether the
     * older-page request succeeds or fails.
     */
    var loadingMore = false
    var pendingRefresh = false

    /**
     * Shows the item's loading state, then hands the bitmap to the uploader. On success, the
     * returned ObsInfo is sent as an image message with the given width and height. On failure, an
     * UploadResult holding only the item and an exception is posted to sendResult. A null chatId
     * is passed on as an empty id.
     */
    fun uploadImage(bitmap: Bitmap, width: Int, height: Int, item: ImageChatItem) {

        val onSuccess: (ImageChatItem, ObsInfo) -> Unit = { _, info -> uploadToObs(this, width, height, info, item) }
        val onFailure: (ImageChatItem) -> Unit = { _ -> sendResult.value = UploadResult(null, item, Exception("upload to obs server failed")) }

        item.showLoading()

        uploader.uploadImage(UploadRequest(bitmap, item, chatId.value ?: "", onSuccess, onFailure))
    }

    /**
     * Message code 100 is the only one acted on; arg1 carries the chatSn to poll after, and the
     * outcome lands on pollResult or pollError. Returning true marks every message as handled.
     */
    internal val pollHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        Logger.debug("ChatListViewModel", "polling ${chatId.value} ${msg.what}")

        if (msg.what == 100) {
            DirectMessageRepository.loadNextMessages(chatId.value ?: "", msg.arg1, pollResult, pollError)
        }
        true
    })

    fun sendMessage(message: String, item: DmPrivateTextItem) {
        DirectMessageRepository.sendTextMessage(chatId.value ?: "", message, item, sendResult)
    }

    fun sendAttachment(title: String, item: DmPrivateGiftItem) {
        DirectMessageRepository.sendPrivateGiftMessage(chatId.value ?: "", item, title, sendResult)
    }

    /**
     * Official-account chats are never polled. Removing pending code-100 messages first keeps one
     * scheduled poll, so repeated calls restart the delay instead of stacking requests. With a
     * 5000 ms interval, calls at 0 ms and 1000 ms give a single poll at 6000 ms.
     */
    internal fun schedulePoll(lastChatSn: Int) {
        if (isOfficialAccount.get()) {
            return
        }
        pollHandler.removeMessages(100)
        pollHandler.sendMessageDelayed(Message.obtain(pollHandler, 100, lastChatSn, 0), pollIntervalMillis)
    }

    /**
     * Drops every pending poll so the main-looper handler cannot fire a request after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        pollHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * Uses the retry progress state, then repeats the latest-messages load; the outcome arrives on
     * messageListData or loadError as in a first load.
     */
    override fun retryEvent(view: View) {
        loadState.state.set(LoadState.PROGRESS_RETRY)
        DirectMessageRepository.loadLatestMessages(chatId.value ?: "", messageListData, loadError)
    }

    /**
     * Each new value sets the progress state and reloads the latest messages, passing the observed
     * string where the other loads pass chatId.
     */
    class SearchQueryObserver(private val viewModel: ChatListViewModel) : Observer<String?> {
        override fun onChanged(query: String?) {
            viewModel.loadState.state.set(LoadState.PROGRESS)
            DirectMessageRepository.loadLatestMessages(query!!, viewModel.messageListData, viewModel.loadError)
        }
    }

    /**
     * Stores the new visibility, then rebuilds viewState so the combined snapshot matches; a
     * visible state also posts false to scrollToBottom.
     */
    class StateObserver(private val viewModel: ChatListViewModel) : Observer<Boolean?> {
        override fun onChanged(state: Boolean?) {
            viewModel.isVisible.set(state!!)
            viewModel.viewState.set(UserStatus(viewModel.isDeleted.get(), viewModel.isVisible.get(), viewModel.isOfficialAccount.get(), viewModel.hasPenalty.get()))
            if (state) {
                viewModel.scrollToBottom.value = false
            }
        }
    }

    /**
     * Applies a successful latest-messages load. Every flag is set before viewState is rebuilt and
     * before schedulePoll runs, because both read those flags.
     */
    class ResultObserver(private val viewModel: ChatListViewModel) : Observer<DirectMessageListContainer?> {
        override fun onChanged(response: DirectMessageListContainer?) {
            viewModel.loadState.state.set(LoadState.SUCCESS)
            // Stored even when it is -1 for an empty list, so polling then starts from -1.
            val lastChatSn = lastChatSnOf(response)
            viewModel.lastChatSn.value = lastChatSn
            if (response != null) {
                viewModel.hasMore = response.hasMore ?: false
                viewModel.oldestChatSn = firstChatSnOf(response)
            }
            viewModel.isBlocked.value = response!!.userDetailView?.blocked ?: false
            viewModel.needAccept.set(response?.userDetailView?.needAccept ?: false)
            if (viewModel.needAccept.get()) {
                LineCastApp.getEventTracker().logPage("MessagePage(Filtered)")
            }

            // A user type of "OA" marks an official account, and schedulePoll below then skips
            // polling.
            viewModel.isOfficialAccount.set("OA" == response?.userDetailView?.userType)
            viewModel.hostIsOfficialAccount.set("OA" == response?.userDetailView?.hostUserType)

            viewModel.isMuted.set(response?.userDetailView?.mute ?: false)
            viewModel.hasPenalty.set(null != response?.userDetailView?.userPenalty)
            // The message is built even when no penalty exists, with empty and zero fields
            // substituted; hasPenalty is what tells the two cases apart.
            val penaltyMessage = PenaltyMessages.getPenaltyMessage(
                    UserPenalty(
                            response?.userDetailView?.userPenalty?.userId?:"",
                            response?.userDetailView?.userPenalty?.reason?:"",
                            response?.userDetailView?.userPenalty?.startTime ?: 0L,
                            response?.userDetailView?.userPenalty?.endTime ?: 0L,
                            response?.userDetailView?.userPenalty?.createTime ?: 0L,
                            true
                    )
            )
            viewModel.penaltyInfo.set(penaltyMessage)
            viewModel.isDeleted.set("DELETED" == response?.userDetailView?.userStatus)

            // Must stay after the isDeleted update above, or the snapshot would carry the previous
            // deleted state.
            viewModel.viewState.set(UserStatus(viewModel.isDeleted.get(), viewModel.isVisible.get(), viewModel.isOfficialAccount.get(), viewModel.hasPenalty.get()))
            // True only when this chat is the configured support user and the csHotline benefit is
            // switched on.
            viewModel.isHotline.set(viewModel.chatId.value == GlobalConfigManager.getInstance().csUserId && GlobalConfigManager.getInstance().gemBenefit.csHotline)

            viewModel.schedulePoll(lastChatSn)
        }
    }

    class ErrorObserver(private val viewModel: ChatListViewModel) : Observer<Throwable?> {
        override fun onChanged(error: Throwable?) {
            viewModel.loadState.state.set(LoadState.ERROR)
        }
    }

    /**
     * Keeps the poll cursor moving: a response ending at chatSn 41 stores 41 and polls after it.
     * An empty response keeps the stored value, say 39, so the next poll repeats from 39.
     */
    class ListIndexObserver(private val viewModel: ChatListViewModel): Observer<DirectMessageListContainer?> {
        override fun onChanged(response: DirectMessageListContainer?) {
            var lastChatSn = lastChatSnOf(response)
            if (lastChatSn == -1) {
                lastChatSn = viewModel.lastChatSn.value ?: -1
            } else {
                viewModel.lastChatSn.value = lastChatSn
            }
            viewModel.schedulePoll(lastChatSn)
        }
    }

    /**
     * After a failed poll, schedules the next attempt from the stored chatSn, or from -1 if none
     * was recorded.
     */
    class PollObserver(private val viewModel: ChatListViewModel) : Observer<Throwable?> {
        override fun onChanged(response: Throwable?) {
            val lastChatSn = viewModel.lastChatSn.value

            viewModel.schedulePoll(lastChatSn ?: -1)
        }
    }


    /**
     * Clears the loading flag and moves the paging cursor to the first message of the returned
     * older page.
     */
    class LoadMoreObserver(private val viewModel: ChatListViewModel) : Observer<DirectMessageListContainer?> {
        override fun onChanged(response: DirectMessageListContainer?) {
            viewModel.loadingMore = false
            if (response != null) {
                viewModel.hasMore = response.hasMore ?: false
                viewModel.oldestChatSn = firstChatSnOf(response)
            }
        }
    }

    /**
     * Clears the loading flag so another page can be requested, then shows the mapped error text
     * as a toast.
     */
    class LoadErrorObserver(private val viewModel: ChatListViewModel) : Observer<Throwable?> {
        override fun onChanged(response: Throwable?) {
            viewModel.loadingMore = false
            UiUtil.showToastResource(ErrorMapper.messageForError(response!!))
        }
    }

    companion object {
        /**
         * Returns the chatSn of the last list entry, or -1 when the response or list is null or
         * empty, or when that entry or its chatSn is null. For chatSns [10, 11, 12], the result is
         * 12.
         */
        fun lastChatSnOf(response: DirectMessageListContainer?): Int {
            return if ((response?.directMessageList?.size ?: 0) > 0) response!!.directMessageList!![response.directMessageList!!.size - 1]?.chatSn
                    ?: -1 else -1
        }

        /**
         * Same rules as lastChatSnOf, but reads the first entry: [10, 11, 12] gives 10.
         */
        fun firstChatSnOf(response: DirectMessageListContainer?): Int {
            return if ((response?.directMessageList?.size ?: 0) > 0) response!!.directMessageList!![0]?.chatSn
                    ?: -1 else -1
        }

        /**
         * Called from the uploader's success callback; sends the uploaded image's ObsInfo and size
         * as an image message and reports on sendResult.
         */
        fun uploadToObs(viewModel: ChatListViewModel, width: Int, height: Int,
                        info: ObsInfo, item: ImageChatItem) {
            DirectMessageRepository.sendImageMessage(viewModel.chatId.value ?: "", width, height, info, item, viewModel.sendResult)
        }
    }
}
