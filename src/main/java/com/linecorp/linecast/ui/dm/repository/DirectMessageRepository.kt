/*
 * Wraps DirectMessageRequests calls, each keyed by a userId, in stateless functions. Each function
 * builds a request param and passes an anonymous SingleSubscriber. When the request finishes, the
 * subscriber writes the unwrapped result or the Throwable into MutableLiveData that the caller
 * owns and observes. The send functions put success and failure into a single UploadResult that
 * carries the originating AdapterItem. reportMessage shows its own feedback, while blockUser and
 * unblockUser pass the caller's subscriber straight through. Assigning a LiveData value is only
 * allowed on the main thread, so the subscribers must be called there.
 */
package com.linecorp.linecast.ui.dm.repository

import androidx.lifecycle.MutableLiveData
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageCreateImageBodyView
import com.linecorp.linecast.apiclient.p7model.DirectMessageCreateParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageCreatePrivateGiftBodyView
import com.linecorp.linecast.apiclient.p7model.DirectMessageCreateTextBodyView
import com.linecorp.linecast.apiclient.p7model.DirectMessageListContainer
import com.linecorp.linecast.apiclient.p7model.DirectMessageListParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageReportParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.apiclient.p7model.FriendUserIdAnChatSnParam
import com.linecorp.linecast.apiclient.p7model.FriendUserIdParam
import com.linecorp.linecast.apiclient.p7model.ObsInfo
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.DirectMessageRequests
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.message.AdapterItem
import com.linecorp.linecast.ui.dm.chat.DmPrivateGiftItem
import com.linecorp.linecast.ui.dm.chatlist.UploadResult
import com.linecorp.live.R
import rx.SingleSubscriber

class DirectMessageRepository {

  /**
   * Every member lives in the companion object, so callers use
   * DirectMessageRepository.loadLatestMessages(...) and similar calls without creating an
   * instance.
   */
  companion object {

    /**
     * This is the same request as loadPreviousMessages, except that Int.MAX_VALUE fills the chatSn
     * slot and the last flag is true.
     */
    fun loadLatestMessages(userId: String, result: MutableLiveData<DirectMessageListContainer>, error: MutableLiveData<Throwable>) {
      DirectMessageRequests.getMessageList(
          DirectMessageListParam(userId, Int.MAX_VALUE, 100, "PREVIOUS", true, true),
          object : SingleSubscriber<ResultContainer<DirectMessageListContainer>>() {
            override fun onSuccess(response: ResultContainer<DirectMessageListContainer>?) {
              // A null response sets result to null, so observers must handle a null container.
              val c = response as ResultContainer<DirectMessageListContainer>?
              result.value = c?.result
            }

            override fun onError(throwable: Throwable?) {
              // Failures go only to the error LiveData, and result keeps its previous value.
              error.value = throwable
            }

          })
    }

    /**
     * Fetches in the NEXT direction from chatSn. It passes Int.MAX_VALUE where the other loaders
     * pass 100, and both trailing flags are false.
     */
    fun loadNextMessages(userId: String, chatSn: Int, result: MutableLiveData<DirectMessageListContainer>, error: MutableLiveData<Throwable>) {
      DirectMessageRequests.getMessageList(
          DirectMessageListParam(userId, chatSn, Int.MAX_VALUE, "NEXT", false, false),
          object : SingleSubscriber<ResultContainer<DirectMessageListContainer>>() {
            override fun onSuccess(response: ResultContainer<DirectMessageListContainer>?) {
              val c = response as ResultContainer<DirectMessageListContainer>?
              result.value = c?.result
            }

            override fun onError(throwable: Throwable?) {
              error.value = throwable
            }
          })
    }

    /**
     * Uses the caller's chatSn as the anchor with a page value of 100. Only the last flag, false
     * here, separates it from the latest-messages request.
     */
    fun loadPreviousMessages(userId: String, chatSn: Int, result: MutableLiveData<DirectMessageListContainer>, error: MutableLiveData<Throwable>) {
      DirectMessageRequests.getMessageList(
          DirectMessageListParam(userId, chatSn, 100, "PREVIOUS", true, false),
          object : SingleSubscriber<ResultContainer<DirectMessageListContainer>>() {
            override fun onSuccess(response: ResultContainer<DirectMessageListContainer>?) {
              val c = response as ResultContainer<DirectMessageListContainer>?
              result.value = c?.result
            }

            override fun onError(throwable: Throwable?) {
              error.value = throwable
            }
          })
    }

    /**
     * The first argument is null, while sendPrivateGiftMessage passes a local serial there. The
     * item travels back in UploadResult so the observer can tie the outcome to the row it sent.
     */
    fun sendTextMessage(userId: String, text: String, item: AdapterItem, result: MutableLiveData<UploadResult>) {
      DirectMessageRequests.sendMessage2(null, DirectMessageCreateParam(userId, DirectMessageCreateTextBodyView(text)), object : SingleSubscriber<ResultContainer<DirectMessageView>>() {

        override fun onSuccess(response: ResultContainer<DirectMessageView>?) {
          val c = response as ResultContainer<DirectMessageView>?
          result.value = UploadResult(c?.result, item)
        }

        // Failure uses the three-argument UploadResult with a null view, so the error field tells
        // the two outcomes apart.
        override fun onError(error: Throwable?) {
          result.value = UploadResult(null, item, error)
        }
      })
    }

    fun sendPrivateGiftMessage(userId: String, item: AdapterItem, giftId: String, result: MutableLiveData<UploadResult>) {
      // Unlike the other send functions, item must be a DmPrivateGiftItem; any other AdapterItem
      // throws ClassCastException here.
      val giftItem = item as DmPrivateGiftItem
      // The local serial number identifies the pending message; assign one on first send
      if (giftItem.localSn == null) {
        giftItem.localSn = System.currentTimeMillis().toString()
      }
      // The serial is stored on the item, so resending the same item sends the same localSn
      // instead of a new one.
      DirectMessageRequests.sendMessage2(giftItem.localSn,
          DirectMessageCreateParam(userId,
              DirectMessageCreatePrivateGiftBodyView(giftId, userId)),
          object : SingleSubscriber<ResultContainer<DirectMessageView>>() {

            override fun onSuccess(response: ResultContainer<DirectMessageView>?) {
              val c = response as ResultContainer<DirectMessageView>?
              result.value = UploadResult(c?.result, item)
            }

            override fun onError(error: Throwable?) {
              result.value = UploadResult(null, item, error)
            }

          })
    }

    /**
     * Sends only metadata, namely width, height and the ObsInfo, and no image bytes pass through
     * this call. Like text messages, it passes a null local serial.
     */
    fun sendImageMessage(userId: String, width: Int, height: Int, info: ObsInfo, item: AdapterItem, result: MutableLiveData<UploadResult>) {
      DirectMessageRequests.sendMessage2(null, DirectMessageCreateParam(userId,
          DirectMessageCreateImageBodyView(width, height, info)),
          object : SingleSubscriber<ResultContainer<DirectMessageView>>() {

            override fun onSuccess(response: ResultContainer<DirectMessageView>?) {
              val c = response as ResultContainer<DirectMessageView>?
              result.value = UploadResult(c?.result, item)
            }

            override fun onError(error: Throwable?) {
              result.value = UploadResult(null, item, error)
            }

          })
    }

    /**
     * Issues deleteMessage2 for userId and chatSn. It publishes the whole ResultContainer, not its
     * result field, so observers read the result themselves.
     */
    fun loadFriendChatSn(userId: String, chatSn: Int, result: MutableLiveData<ResultContainer<Any>>, error: MutableLiveData<Throwable>) {
      DirectMessageRequests.deleteMessage2(FriendUserIdAnChatSnParam(userId, chatSn), object : SingleSubscriber<ResultContainer<Any>>() {

        override fun onSuccess(response: ResultContainer<Any>?) {
          val c = response as ResultContainer<Any>?
          result.value = c
        }

        override fun onError(throwable: Throwable?) {
          error.value = throwable
        }
      })
    }

    /**
     * Takes no LiveData and ignores the response body. It shows a toast on success, and on failure
     * a short message that ErrorMapper picks from the error.
     */
    fun reportMessage(userId: String, chatSn: Int, reason: String) {
      DirectMessageRequests.reportMessage2(DirectMessageReportParam(userId, chatSn, reason), object : SingleSubscriber<ResultContainer<Any>>() {

        override fun onSuccess(response: ResultContainer<Any>?) {
          UiUtil.showToastResource(R.string.liveglobal_chat_toast_messagereported)
        }

        override fun onError(error: Throwable?) {
          LineCastApp.getConfig().showResShort(ErrorMapper.messageForError(error))
        }
      })
    }

    /**
     * Hands the caller's subscriber directly to deleteUser2, so the caller handles both outcomes
     * and no LiveData is involved.
     */
    fun unblockUser(userId: String, chatSn: Int, callback: SingleSubscriber<ResultContainer<Any>>) {
      DirectMessageRequests.deleteUser2(FriendUserIdParam(userId, chatSn), callback)

    }

    /**
     * Calls acceptUser2 with Int.MAX_VALUE in the chatSn slot of FriendUserIdParam, because no
     * chatSn is taken here.
     */
    fun blockUser(userId: String, callback: SingleSubscriber<ResultContainer<Any>>) {
      DirectMessageRequests.acceptUser2(FriendUserIdParam(userId, Int.MAX_VALUE), callback)

    }
  }
}
