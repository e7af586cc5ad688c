/*
 * Runs the chat of a live stream over two socket connections, one for the stream's own room and
 * one for a PK opponent's room, and both report back to this fragment as their listener. Outgoing
 * events are wrapped in a Payload, turned into JSON and sent on the main socket, but only while it
 * is connected; streamer messages and flying messages go through REST calls instead. Incoming
 * payloads pass through onReceivedPayload: opponent payloads are filtered by a whitelist, the
 * current user is cached, and each type is sent to event handlers posted on the handler, to the
 * chat log, or to both. Room fields must be set with setChatRoom, connectPKChatRoom or
 * setMultiAudioTalkInfo before reload connects. When a fan-talk id is set, the main connection
 * waits for its talk info.
 */
package com.linecorp.linecast.p7chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.api.P7OnAirApi
import com.linecorp.linecast.apiclient.api.P7ReactionApi
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.MentionUser
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.OnAirSendMessageRequest
import com.linecorp.linecast.apiclient.p7model.PlayInfoView
import com.linecorp.linecast.apiclient.p7model.SendFlyingMessageRequest
import com.linecorp.linecast.apiclient.p7model.UserTinyView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.apiservice.AuthRequestManager
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.gemmembership.ListenerBroadcaster
import com.linecorp.linecast.level.LevelUpManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.event.ChatItem
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.Social
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData
import com.linecorp.linecast.p7chat.model.data.BulkData
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioSlotModeData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioTalkTypeData
import com.linecorp.linecast.p7chat.model.data.KickoutMultiAudioData
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.data.PKInfoMessageData
import com.linecorp.linecast.p7chat.model.data.ReStartPKGameData
import com.linecorp.linecast.p7chat.model.data.StartPKGameData
import com.linecorp.linecast.p7chat.model.data.SystemMessageData
import com.linecorp.linecast.p7chat.model.data.UnSupportedMessageData
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7chat.model.data.UserGemMembershipData
import com.linecorp.linecast.p7chat.model.data.request.LoveRequestData
import com.linecorp.linecast.p7chat.model.data.request.MessageRequestData
import com.linecorp.linecast.p7chat.model.data.request.ShareRequestData
import com.linecorp.linecast.prototype.TypedPayload
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.player.pk.PkItem
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.linecast.util.LoginHelper
import com.linecorp.linecast.util.ScreenOrientationUtils
import com.linecorp.live.R
import org.jetbrains.anko.runOnUiThread
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Listener for both the main and the PK ChatConnectionManager, so every callback gets the manager
 * that fired it and must branch on it.
 */
class LiveChatFragment : BaseChatFragment(), ChatConnectionManager.Listener {

    var chatStateChangeListener: ChatConnectionListener? = null
    private var isPortrait = false
    private var activeUserListManager: ActiveViewerManager? = null
    private var asAdmin = false
    private var cachedCurrentUser: User? = null
    private var cachedCurrentUserId: String? = null
    /**
     * Guard against a second flying-message request while one is in flight. It is set just before
     * the request and cleared in onResult, handleUnhandledError and onForbidden.
     */
    private var isSendingFlyingMessage = false
    /**
     * Main room connection. Every send method and isChatConnected use only this manager. Its first
     * constructor argument is true, while the PK manager below gets false. Both pass this fragment
     * as their listener.
     */
    val chatConnectionManager: ChatConnectionManager = ChatConnectionManager(true, this)
    private val chatPKConnectionManager : ChatConnectionManager = ChatConnectionManager(false, this)
    /**
     * Set to true when a kickoutStream payload arrives and never set back in this class. Read
     * through isKickout.
     */
    private var kickout = false
    @JvmField
    var bannedWordDialog: Dialog? = null
    /**
     * Connection deferred by reload while the host activity was not valid. onCreate runs it once,
     * only if chat is not already connected, and then drops it.
     */
    private var connectRunnable: Runnable? = null
    private var mainPayload: Payload<*>? = null
    private var pkPayload: Payload<*>? = null
    /**
     * One-shot flag for the streamer guide sequence. resetGuideMessage clears it so the sequence
     * can be added again.
     */
    private var isGuideMessageAdded = false
    /**
     * Stream id of the PK inviter. While it is empty, isChatOfPStream returns null, which means no
     * PK side is known.
     */
    private var inviterStreamId = ""
    var multiAudioSeatType: MultiAudioSeatType? = null

    /** 팬토크 채팅컨셉 정보 수신 이전에 넘치는 채팅을 위해 보관처리  */
    var multiAudioTalkId: Long? = null
    /**
     * Its debatePollInfo is attached to outgoing payloads and to local echoes, and it also changes
     * the default chat view height.
     */
    private var talkInfoView: MultiAudioTalkInfoView? = null

    fun isKickout(): Boolean {
        return kickout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isPortrait = ScreenOrientationUtils.isPortrait(activity)
    }

    /**
     * Completes a connect that reload deferred, skipping it when the socket is already up, so the
     * same room is not connected twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (connectRunnable != null) {
            if (!isChatConnected) {
                connectRunnable!!.run()
            }
            connectRunnable = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Cancels both the main and the PK connections before the base class is torn down.
     */
    override fun onDestroy() {
        disconnectChat()
        super.onDestroy()
    }

    /**
     * Clearing the listener here makes notifications that were posted earlier but run after detach
     * do nothing.
     */
    override fun onDetach() {
        chatStateChangeListener = null
        super.onDetach()
    }

    /**
     * Does nothing at all while the main socket is down. A message that the sender's filter blocks
     * never reaches the socket; instead, a logged-in user gets a local MessageData built from the
     * cached user, or else from session data, and it is fed to the manager's listener as if the
     * server had sent it. Users who are not logged in get nothing. Any other message is sent with
     * the mentions and with a social list that is empty when social is null and has one entry
     * otherwise.
     */
    fun sendChatMessage(message: String?, social: Social?, mentionedUsers: List<MentionUser>) {
        val manager = chatConnectionManager
        val currentUser = cachedCurrentUser
        val talkInfo_ = talkInfoView
        if (manager.isSocketConnected) {
            val r = manager.sender
            // filtered messages are not sent; logged-in users only see a local echo
            if (r != null && r.shouldBlock(message)) {
                if (LoginHelper.isLoggedIn()) {
                    // The cached user exists only after a server message from this user has been
                    // seen (see cacheCurrentUserInfo). Until then the sender is built from the
                    // session and the stored level.
                    val fakeSender = currentUser ?: User().apply {
                        hashedId = LineCastApp.getSession().userId
                        displayName = LineCastApp.getSession().userName
                        profileImagePath = LineCastApp.getSession().profileImageUrl
                        level = LevelUpManager.getStoredUserLevel()
                    }
                    val data = MessageData().apply {
                        this.key = ""
                        this.message = message
                        this.roomId = manager.chatRoomId ?: ""
                        this.sender = fakeSender
                        // Integer division by 1000, so a server time of 12_345 becomes 12.
                        this.sentAt = GlobalConfigManager.getInstance().serverTime2 / 1000
                        this.isFlyingMessage = false
                        this.isPlayFlyingMessage = false
                    }
                    val fake = Payload<MessageData>(type = PayloadType.MESSAGE, data = data, debatePoll = talkInfo_?.debatePollInfo)
                    // Sending the echo through the listener means it goes through the same type
                    // dispatch as server payloads, so the MESSAGE type lands in the chat log.
                    manager.listener.onReceivedPayload(manager, fake)
                }
                return
            }
            // listOfNotNull turns a null social into an empty list and a non-null one into a
            // one-element list.
            val pl = Payload(
                type = PayloadType.MESSAGE,
                data = MessageRequestData(message, listOfNotNull(social), mentionedUsers)
            )
            manager.socket?.sendText(Payload.toJson(pl))
        }
    }

    /**
     * Seeds the counter that sendLoveEvent increments, so milestones are counted from this value
     * and not from zero.
     */
    fun setSendLoveCount(count: Int) {
        chatConnectionManager.pendingCount = count
    }

    /**
     * Increments the count on every call, even while disconnected, and sends a LOVE payload
     * carrying the total only when the new count hits a milestone. For example, seeded at 98, the
     * next call reaches 99 and sends nothing, and the one after reaches 100 and sends quantity
     * 100. A milestone reached while the socket is down is skipped for good, and past 20000
     * nothing more is sent.
     */
    fun sendLoveEvent() {
        val manager = chatConnectionManager
        manager.pendingCount++

        // only milestone counts are sent to the server.
        if (manager.pendingCount == 1 ||
            manager.pendingCount == 100 ||
            manager.pendingCount == 500 ||
            manager.pendingCount == 1000 ||
            manager.pendingCount == 2000 ||
            manager.pendingCount == 5000 ||
            manager.pendingCount == 7000 ||
            manager.pendingCount == 10000 ||
            manager.pendingCount == 20000
        ) {
            if (!manager.isSocketConnected) {
                return
            }
            val pl = Payload(
                type = PayloadType.LOVE,
                data = LoveRequestData(
                    quantity = manager.pendingCount
                )
            )
            manager.socket?.sendText(Payload.toJson(pl))
        }
    }

    /**
     * Sends FOLLOW_START with an empty object as data. The event is dropped silently when the main
     * socket is down.
     */
    fun sendFollowEvent() {
        val manager = chatConnectionManager
        if (manager.isSocketConnected) {
            val pl = Payload<Any>(type = PayloadType.FOLLOW_START, data = Any())
            manager.socket?.sendText(Payload.toJson(pl))
        }
    }

    /**
     * The share list is empty when social_ is null and has one entry otherwise. Nothing is sent
     * while disconnected.
     */
    fun sendShareEvent(social_: Social?) {
        val manager = chatConnectionManager
        if (manager.isSocketConnected) {
            val pl = Payload(
                type = PayloadType.SOCIAL_SHARE,
                data = ShareRequestData(
                    social = if (social_ == null) listOf() else listOf(
                        social_
                    )
                )
            )
            manager.socket?.sendText(Payload.toJson(pl))
        }
    }

    /**
     * Same pattern as the follow event, with type SCREEN_CAPTURE.
     */
    fun sendScreenShotEvent() {
        val manager = chatConnectionManager
        if (manager.isSocketConnected) {
            val pl = Payload<Any>(type = PayloadType.SCREEN_CAPTURE, data = Any())
            manager.socket?.sendText(Payload.toJson(pl))
        }
    }

    /**
     * Same pattern, with type SYNC_PROFILE. Like the others, it is lost if sent before the socket
     * connects.
     */
    fun sendSyncProfile() {
        val manager = chatConnectionManager
        if (manager.isSocketConnected) {
            val pl = Payload<Any>(type = PayloadType.SYNC_PROFILE, data = Any())
            manager.socket?.sendText(Payload.toJson(pl))
        }
    }

    /**
     * Reflects only the main connection; the PK socket's state does not count.
     */
    val isChatConnected: Boolean
        get() = chatConnectionManager.isSocketConnected

    /**
     * In fan-talk mode (multiAudioTalkId set), only the main room is connected, and only after
     * talkInfoView has arrived. This method schedules no retry, so a later reload is what
     * connects. Otherwise the main room connects and the PK room is connected with force, which
     * still requires a PK room id.
     */
    private fun connectChat() {
        // 팬토크의 경우 컨셉이 로드 된 후 접속해야 한다.
        if (multiAudioTalkId != null) {
            if (talkInfoView == null) {
                Logger.debug(TAG, "connectChat wait for setTalkInfoView")
                return
            } else {
                Logger.debug(TAG, "connectChat talkInfoView != null")
            }
            chatConnectionManager.connect()
            return
        }
        chatConnectionManager.connect()
        connectPKChat(true)
    }

    /**
     * Cancels both connections. Room fields stay as they are, so a later reload reconnects to the
     * same rooms.
     */
    fun disconnectChat() {
        chatConnectionManager.cancelConnect()
        chatPKConnectionManager.cancelConnect()
    }

    /**
     * The post is checked again when it runs, because the host may become invalid and the listener
     * may be cleared by onDetach between posting and running.
     */
    private fun notifyConnection(manager: ChatConnectionManager) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatStateChangeListener != null) {
                    chatStateChangeListener!!.onChatConnected(manager)
                }
            }
        })
    }

    /**
     * Passes the optional system message from the manager through to the listener, with the same
     * deferred checks as notifyConnection.
     */
    private fun notifyDisconnection(manager: ChatConnectionManager, m: SystemMessageData?) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatStateChangeListener != null) {
                    chatStateChangeListener!!.onChatDisconnected(manager, m)
                }
            }
        })
    }

    /**
     * Unpacks the expiry time and reason from info for the listener, on the handler and only while
     * the host is valid.
     */
    private fun notifyBlockingByAdmin(
        manager: ChatConnectionManager,
        info: BlockedByAdminInfo
    ) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatStateChangeListener != null) {
                    chatStateChangeListener!!.onBlockedByAdmin(
                        manager,
                        info.expiredTime,
                        info.reason
                    )
                }
            }
        })
    }

    /**
     * Resets the attempt counters of both managers so reconnects start fresh. When the host is not
     * valid, the connect is stored in connectRunnable, replacing any earlier one, for onCreate to
     * run. Otherwise it connects now. clearAll also empties the chat log first.
     */
    override fun reload(clearAll: Boolean) {
        if (clearAll) {
            clearLog()
        }
        chatConnectionManager.connectAttempts = 0
        chatPKConnectionManager.connectAttempts = 0
        if (!FragmentUtils.isHostActivityValid(this)) {
            connectRunnable = Runnable {
                Logger.debug("dragon_retry", "delay connect chat")
                connectChat()
            }
        } else {
            connectChat()
        }
    }

    /**
     * Returns null when the room was set through setChatRoomWithProgramId, or before any room was
     * set.
     */
    override fun getStreamId(): String? {
        return chatConnectionManager.chatRoomId
    }

    /**
     * Keeps the current channelId and takes the room id and URL from the play info. The streamer
     * id goes into lastMessage, which setExternalProperties later copies into payload.streamerId.
     * The !! throws if the stream has no streamer.
     */
    override fun setPlayInfoView(view: PlayInfoView?) {
        super.setPlayInfoView(view)
        if (view != null) {
            setChatRoom(
                chatConnectionManager.channelId,
                view.stream.streamId,
                view.chatRoomUrl,
                view.stream.streamer!!.id // lastMessage
            )
        }
    }

    /**
     * Sets a program-only room: chatRoomId becomes null, so getStreamId returns null and
     * addErrorLog ignores this manager's errors.
     */
    fun setChatRoomWithProgramId(channelId: String, url: String) {
        setChatRoom(channelId, null, url, "")
    }

    /**
     * Only stores the fields. The connection uses them on the next reload or connect.
     */
    private fun setChatRoom(channelId: String?, chatRoomId: String?, url: String, lastMessage: String?) {
        chatConnectionManager.let {
            it.chatRoomId = chatRoomId
            it.channelId = channelId
            it.url = url
            it.lastMessage = lastMessage ?: ""
        }
    }

    fun setAsStreamer(isStreamer: Boolean) {
        chatConnectionManager.isStreamer = isStreamer
    }

    fun setAsAdmin(asAdmin: Boolean) {
        this.asAdmin = asAdmin
    }

    /**
     * Asks the manager for a new chat URL. When it arrives, onChatUrlUpdated reconnects through
     * reload(false).
     */
    override fun updateChatUrl() {
        chatConnectionManager.fetchChatUrl()
    }

    /**
     * With no manager, the stream id comes from the main room and the program id is empty.
     * Otherwise the ids come from the given manager, and streamerId comes from its lastMessage
     * field, which holds the streamer id set in setPlayInfoView. The debate poll is attached
     * whenever talk info is present.
     */
    override fun setExternalProperties(
        manager: ChatConnectionManager?,
        payload: Payload<*>
    ) {
        if (manager == null) {
            payload.streamId = getStreamId()
            payload.programId = ""
        } else {
            payload.streamId = manager.chatRoomId
            payload.programId = manager.channelId
            payload.streamerId = manager.lastMessage
        }
        if (talkInfoView != null) {
            payload.debatePoll = talkInfoView!!.debatePollInfo
        }
    }


    /**
     * Gift views are hidden in portrait and shown otherwise, and only while the host activity is
     * valid.
     */
    fun onSwitchScreenChanged(portrait: Boolean) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        setGiftVisible(!portrait)
    }

    /**
     * Gift views are hidden while the keyboard is visible and shown again when it closes.
     */
    fun onKeyboardEvent(visible: Boolean) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        setGiftVisible(!visible)
    }

    /**
     * Hiding moves the four gift views down by the full screen height, which takes them out of
     * view without changing their visibility. Showing sets the offset back to 0. Only
     * giftMessageGroup is null-checked; the other three views are assumed to exist whenever it
     * does.
     */
    private fun setGiftVisible(visible: Boolean) {
        if (visible) {
            if (giftMessageGroup != null) {
                giftMessageGroup.setTranslationY(0f)
                giftFullParticleBottom.setTranslationY(0f)
                giftFullParticleTop.setTranslationY(0f)
                giftMessageGroupFull.setTranslationY(0f)
            }
        } else {
            val translationY: Int = DisplayUtil.getScreenHeight()
            if (giftMessageGroup != null) {
                giftMessageGroup.setTranslationY(translationY.toFloat())
                giftFullParticleBottom.setTranslationY(translationY.toFloat())
                giftFullParticleTop.setTranslationY(translationY.toFloat())
                giftMessageGroupFull.setTranslationY(translationY.toFloat())
            }
        }
    }

    /**
     * Like every on*Event helper below, this posts to the handler, checks the host again at run
     * time and forwards to chatEventManager when one is set.
     */
    private fun onGuestCallEvent(payload: Payload<*>) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onGuestCallEvent(payload)
                }
            }
        })
    }

    /**
     * Forwards PK payloads, including whitelisted ones from the opponent's room, with their
     * isPStreamPayload flag already set.
     */
    private fun onPKEvent(payload: Payload<*>) {
        handler.post(Runnable {
            if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                return@Runnable
            }
            if (chatEventManager != null) {
                chatEventManager.onPKEvent(payload)
            }
        })
    }

    private fun onMultiGuestEvent(payload: Payload<*>) {
        handler.post(Runnable {
            if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                return@Runnable
            }
            if (chatEventManager != null) {
                chatEventManager.onMultiGuestEvent(payload)
            }
        })
    }

    /**
     * The kickout flag is set by the caller before this post, so isKickout is already true even if
     * the post later finds the host invalid.
     */
    private fun onKickoutEvent(payload: Payload<*>) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onKickoutEvent(payload)
                }
            }
        })
    }

    /**
     * For closePoll, the runnable adds the poll payload to the chat log. Whether and when that
     * happens is left to chatEventManager.
     */
    private fun onPollEvent(payload: Payload<*>, runnable: Runnable?) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onPollEvent(payload, runnable)
                }
            }
        })
    }

    private fun onDecorationEvent(payload: Payload<*>) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onDecorationEvent(payload)
                }
            }
        })
    }

    /**
     * isAppointment is true for an admin assignment and false for a removal.
     */
    private fun onAdminAppointmentEvent(
        payload: Payload<*>,
        isAppointment: Boolean
    ) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onAdminAppointmentEvent(
                        payload,
                        isAppointment
                    )
                }
            }
        })
    }

    /**
     * isBlocked is true for a block and false for an unblock.
     */
    private fun onAdminBlockEvent(payload: Payload<*>, isBlocked: Boolean) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onAdminBlockEvent(payload, isBlocked)
                }
            }
        })
    }

    /**
     * Caches the session user id here, and cacheCurrentUserInfo does nothing until this has run.
     * Either manager connecting triggers it.
     */
    override fun onConnected(manager: ChatConnectionManager) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        cachedCurrentUserId = LineCastApp.getSession().userId
        notifyConnection(manager)
    }

    override fun onDisconnected(manager: ChatConnectionManager, m: SystemMessageData?) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        notifyDisconnection(manager, m)
    }

    /**
     * Dispatch for every payload from both connections. After validation, the current user is
     * cached before the PK whitelist check, so opponent messages are scanned as well. Each type
     * then goes to an event handler, to addLogs, or to both. Branches that end without return
     * leave the method, so their payload is never logged. This holds for removeStreamAdmin seen by
     * a non-streamer, kickoutMultiAudio aimed at someone else, slot-mode changes without mute or
     * target, talk-type changes that carry a talk id, and best-speaker changes with no user.
     */
    override fun onReceivedPayload(manager: ChatConnectionManager, payload_: Payload<*>) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }

        val payload = payload_ ?: return
        if (payload.type == null) {
            return
        }
        cacheCurrentUserInfo(payload)
        if (manager != chatConnectionManager) {
            // only whitelisted payloads are handled from the PK opponent's channel
            if (!pkOpponentPayloadWhiteSet.contains(payload.type)){
                return
            }
        }


        // Tags the payload by room. For example, with inviterStreamId "A", payloads from room "A"
        // get true and those from room "B" get false; with no PK, they get null.
        payload.isPStreamPayload = isChatOfPStream(manager.chatRoomId)
        // event
        when (payload.type) {
            PayloadType.applyGuestStreamInvitation,
            PayloadType.sendGuestStreamInvitation,
            PayloadType.acceptGuestStreamInvitation,
            PayloadType.rejectGuestStreamInvitation,
            PayloadType.cancelGuestStreamInvitation,
            PayloadType.resumeGuestStream,
            PayloadType.startMasterGuestStream -> {
                // Invitation-phase guest events go to the event manager only and never appear in
                // the chat.
                onGuestCallEvent(payload)
                return
            }
            PayloadType.startGuestStream,
            PayloadType.endGuestStream -> {
                // Start and end of a guest stream are both handled as events and shown in the chat
                // log.
                onGuestCallEvent(payload)
                val pendingMessages = ArrayList<Payload<*>>()
                pendingMessages.add(payload)
                addLogs(manager, pendingMessages)
                return
            }
            PayloadType.kickoutStream -> {
                // Flag set before the post so it holds even if the deferred handler is skipped.
                kickout = true
                onKickoutEvent(payload)
                return
            }
            PayloadType.closePoll -> {
                val toBeAddedMessages = ArrayList<Payload<*>>()
                toBeAddedMessages.add(payload)
                // The log entry is deferred into the poll handler's runnable rather than added
                // here.
                onPollEvent(payload, Runnable { addLogs(manager, toBeAddedMessages) })
                return
            }
            PayloadType.createPoll,
            PayloadType.deletePoll -> {
                onPollEvent(payload, null)
                return
            }
            PayloadType.createDecoration,
            PayloadType.updateDecoration,
            PayloadType.deleteDecoration -> {
                onDecorationEvent(payload)
                return
            }
            PayloadType.assignStreamAdminBroadcast -> {
                onAdminAppointmentEvent(payload, true)
                val msgs = ArrayList<Payload<*>>()
                msgs.add(payload)
                addLogs(manager, msgs)
                return
            }
            PayloadType.removeStreamAdmin -> {
                onAdminAppointmentEvent(payload, false)
                // Only a streamer sees the removal in the chat. For anyone else the branch falls
                // out of the when, and nothing is logged.
                if (chatConnectionManager.isStreamer) {
                    val msgs = ArrayList<Payload<*>>()
                    msgs.add(payload)
                    addLogs(manager, msgs)
                    return
                }
            }
            PayloadType.streamAdminBlockUser -> {
                onAdminBlockEvent(payload, true)
                val msgs = ArrayList<Payload<*>>()
                msgs.add(payload)
                addLogs(manager, msgs)
                return
            }
            PayloadType.streamAdminUnBlockUser -> {
                onAdminBlockEvent(payload, false)
                val msgs = ArrayList<Payload<*>>()
                msgs.add(payload)
                addLogs(manager, msgs)
                return
            }
            PayloadType.voiceEffect -> {
                // Do nothing after
                return
            }
            // P7PK.
            PayloadType.applyPKInvitation,
            PayloadType.sendPKInvitation,
            PayloadType.sendPKGameInvitation,
            PayloadType.acceptPKInvitation,
            PayloadType.cancelPKInvitation,
            PayloadType.updatePKGamePoint,
            PayloadType.endPKGame,
            PayloadType.endPKMatch,
            PayloadType.purchasePKGameItemFailure -> {
                // PK state events are handled by the event manager only, with nothing added to the
                // chat.
                onPKEvent(payload)
                return
            }
            PayloadType.applyPKGameItem -> {
                val data = payload.data as ApplyPKGameItemData
                // Overrides the room-based tag with the stream that applied the item, comparing ""
                // when there is no item. For example, with inviter "A" and item stream "A", the
                // tag is true.
                payload.isPStreamPayload = isChatOfPStream(if (data.applyPKGameItem == null) "" else data.applyPKGameItem!!.streamId)
                onPKEvent(payload)
                val data_ = payload.data as ApplyPKGameItemData
                val toBeAddedMessages = ArrayList<Payload<*>>()
                toBeAddedMessages.add(payload)
                if (data_.applyPKGameItem != null){
                    // An item id that PkItem does not know adds an unsupported-feature notice
                    // after the item payload itself.
                    if (PkItem.fromId(data_.applyPKGameItem!!.pkGameItemId) === PkItem.UNKNOWN) {
                        toBeAddedMessages.add(
                            Payload<UnSupportedMessageData>(
                                type = PayloadType.UNSUPPORTED_MESSAGE,
                                data = UnSupportedMessageData(
                                    data_.user, "", "",
                                    R.string.liveglobal_stream_toast_updatetoaccessfeature
                                )
                            )
                        )
                    }
                }
                addLogs(manager, toBeAddedMessages)
                return
            }
            PayloadType.startPKGame -> {
                onPKEvent(payload)
                val messages = ArrayList<Payload<*>>()
                // Only a client-built information line is logged, not the startPKGame payload.
                // Streamers get a success text: the request-success text when their own stream is
                // the inviter, and the join-success text otherwise. Viewers get a clickable gift
                // guide.
                if (chatConnectionManager.isStreamer) {
                    val data = payload.data as StartPKGameData
                    // Throws if the opponent stream, its streamer or its name is missing.
                    val targetStreamName: String = data.pkInfo.pkStream!!.streamer!!.name!!
                    val subDesc =
                        if (getStreamId().equals(data.pkInfo.inviterStreamId)) getString(
                            R.string.liveglobal_chat_desc_battlerequestsuccess,
                            targetStreamName
                        ) else getString(
                            R.string.liveglobal_chat_desc_battlejoinsuccess,
                            targetStreamName
                        )
                    messages.add(
                        Payload<PKInfoMessageData>(
                            type = PayloadType.pkClientInformation,
                            data = PKInfoMessageData(
                                R.drawable.icon_chat_pk,
                                subDesc,
                                R.drawable.bg_chat_message_pk,
                                "TYPE_NORMAL"
                            )
                        )
                    )
                } else {
                    val subDesc = getString(R.string.liveglobal_chat_desc_givegiftsbattle)
                    messages.add(
                        Payload<PKInfoMessageData>(
                            type = PayloadType.pkClientInformation,
                            data = PKInfoMessageData(
                                R.drawable.chat_guide_gift,
                                subDesc,
                                R.drawable.bg_chat_message_guide,
                                "TYPE_CLICKABLE"
                            )
                        )
                    )
                }
                addLogs(manager, messages)
                return
            }
            PayloadType.restartPKGame -> {
                onPKEvent(payload)
                val messages = ArrayList<Payload<*>>()
                if (chatConnectionManager.isStreamer) {
                    val data_: ReStartPKGameData = payload.data as ReStartPKGameData
                    // The round number is turned into a string before formatting, so round 2 fills
                    // the placeholder with "2". Throws when pkGameInfo is null.
                    val subDesc = getString(
                        R.string.liveglobal_chat_desc_rematchroundnum,
                        "" + data_.pkGameInfo!!.roundNo
                    )
                    messages.add(
                        Payload<PKInfoMessageData>(
                            type = PayloadType.pkClientInformation,
                            data = PKInfoMessageData(
                                R.drawable.icon_chat_pk,
                                subDesc,
                                R.drawable.bg_chat_message_pk,
                                "TYPE_NORMAL"
                            )
                        )
                    )
                } else {
                    val subDesc = getString(R.string.liveglobal_chat_desc_givegiftsbattle)
                    messages.add(
                        Payload<PKInfoMessageData>(
                            type = PayloadType.pkClientInformation,
                            data = PKInfoMessageData(
                                R.drawable.chat_guide_gift,
                                subDesc,
                                R.drawable.bg_chat_message_guide,
                                "TYPE_CLICKABLE"
                            )
                        )
                    )
                }
                addLogs(manager, messages)
                return
            }
            PayloadType.rejectPKInvitation -> {
                onPKEvent(payload)
                val messages = ArrayList<Payload<*>>()
                // Logs a declined-request notice that does not depend on the user's role.
                messages.add(
                    Payload<PKInfoMessageData>(
                        type = PayloadType.pkClientInformation,
                        data = PKInfoMessageData(
                            R.drawable.icon_chat_pk,
                            getString(R.string.liveglobal_chat_toast_battlerequestdeclined),
                            R.drawable.bg_chat_message_pk,
                            "TYPE_NORMAL"
                        )
                    )
                )
                addLogs(manager, messages)
                return
            }
            PayloadType.sendMultiAudioInvitation,
            PayloadType.cancelMultiAudioInvitation,
            PayloadType.rejectMultiAudioInvitation,
            PayloadType.joinMultiAudio,
            PayloadType.leaveMultiAudio,
            PayloadType.changeMultiAudioJoinType -> {
                // Invitation, join and leave changes of the multi-audio panel are events only.
                onMultiGuestEvent(payload)
                return
            }
            PayloadType.kickoutMultiAudio -> {
                onMultiGuestEvent(payload)
                val data = payload.data as KickoutMultiAudioData
                val user = data.user
                val targetUser: UserTinyView = data.slotInfo!!.slotPlayInfo!!.user!!
                // Streamers and admins see an admin-kick notice when the actor is an admin. The
                // target, if it is the current user, also gets its own notice, so one payload can
                // add two log lines. The !! calls throw when the slot, its play info, the target
                // or the actor is missing.
                if ((chatConnectionManager.isStreamer || asAdmin) && user!!.isStreamAdmin) {
                    val description =
                        getString(R.string.liveglobal_audiopanelchat_desc_userdisconnectedfromstreambyadmin, targetUser.name)
                    val msgs = ArrayList<Payload<*>>()
                    msgs.add(Payload<String>(PayloadType.kickoutMultiAudio, description))
                    addLogs(manager, msgs)
                }
                if (LineCastApp.isCurrentUser(targetUser.id)) {
                    val description =
                        getString(R.string.liveglobal_audiopanelchat_desc_userdisconnectedfromstream)
                    val msgs = ArrayList<Payload<*>>()
                    msgs.add(Payload<String>(PayloadType.kickoutMultiAudio, description))
                    addLogs(manager, msgs)
                    return
                }
            }
            PayloadType.changeMultiAudioSlotMode -> {
                onMultiGuestEvent(payload)
                val data = payload.data as ChangeMultiAudioSlotModeData
                val mute = data.slotInfo.mute
                val targetUser = data.slotInfo.slotPlayInfo
                if (mute != null && targetUser != null) {
                    val fromUser = data.user
                    val toUser: UserTinyView = targetUser.user!!
                    if ((chatConnectionManager.isStreamer || asAdmin) && fromUser.isStreamAdmin) {
                        // mute picks the text: true gives the muted-by-admin text and false the
                        // unmuted one, both naming the target.
                        val description = if (mute) {
                            getString(
                                R.string.liveglobal_audiopanelchat_desc_usermutedbyadmin,
                                toUser.name
                            )
                        } else {
                            getString(
                                R.string.liveglobal_audiopanelchat_desc_userunmutedbyadmin,
                                toUser.name
                            )
                        }
                        val msgs = ArrayList<Payload<*>>()
                        msgs.add(Payload<String>(PayloadType.changeMultiAudioSlotMode, description))
                        addLogs(manager, msgs)
                    }
                    // The self notice is only for a non-streamer whose own slot changed, so the
                    // streamer never sees the by-host text about themselves.
                    if (!chatConnectionManager.isStreamer && LineCastApp.isCurrentUser(toUser.id)) {
                        val description = if (mute) {
                            getString(R.string.liveglobal_audiopanelchat_desc_usermutedbyhost)
                        } else {
                            getString(R.string.liveglobal_audiopanelchat_desc_userunmutedbyhost)
                        }
                        val msgs = ArrayList<Payload<*>>()
                        msgs.add(Payload<String>(PayloadType.changeMultiAudioSlotMode, description))
                        addLogs(manager, msgs)
                    }
                    return
                }
            }
            PayloadType.changeMultiAudioTalkType -> {
                onMultiGuestEvent(payload)
                val data = payload.data as ChangeMultiAudioTalkTypeData
                // Only a talk-type change that leaves no talk id is shown in the chat. Otherwise
                // it is an event only.
                if (data.talkInfo == null || data.talkInfo?.talkId == null) {
                    val msgs = ArrayList<Payload<*>>()
                    msgs.add(payload)
                    addLogs(manager, msgs);
                    return
                }
            }
            PayloadType.submitDebatePoll -> {
                onMultiGuestEvent(payload)
                return
            }
            PayloadType.createDebatePoll,
            PayloadType.closeDebatePoll -> {
                onMultiGuestEvent(payload)
                val gmitems: ArrayList<Payload<*>> = ArrayList<Payload<*>>()
                gmitems.add(payload)
                addLogs(manager, gmitems)
                return
            }
            PayloadType.changeBestSpeaker -> {
                onMultiGuestEvent(payload)
                val data1 = payload.data as ChangeBestSpeakerData
                // A change with no user is an event only, and the branch falls through without
                // logging.
                if (data1.user != null) {
                    val gmitems: ArrayList<Payload<*>> = ArrayList<Payload<*>>()
                    gmitems.add(payload)
                    addLogs(manager, gmitems)
                    return
                }
            }
            PayloadType.userGemMembership -> {
                val data2 = payload.data as UserGemMembershipData
                val gemMembershipStatus = LineCastApp.getStorage()
                val expireTime: Long = data2.currentGemMembershipStatus.expireTime
                val gemCount: Int = data2.currentGemMembershipStatus.gemCount
                val maxCoin: Int = data2.currentGemMembershipStatus.maxCoin
                val minCoin: Int = data2.currentGemMembershipStatus.minCoin
                val usedCoinAmount: Int = data2.currentGemMembershipStatus.usedCoinAmount
                val yearMonth: String = data2.currentGemMembershipStatus.yearMonth
                // Int.MIN_VALUE or Long.MIN_VALUE, and an empty yearMonth, mean the field did not
                // change. For example, gemCount MIN_VALUE keeps the stored count, while 3 replaces
                // it.
                if (expireTime != Long.MIN_VALUE) {
                    gemMembershipStatus.expireTime = expireTime
                }
                if (gemCount != Int.MIN_VALUE) {
                    gemMembershipStatus.gemCount = gemCount
                }
                if (maxCoin != Int.MIN_VALUE) {
                    gemMembershipStatus.maxCoin = maxCoin
                }
                if (minCoin != Int.MIN_VALUE) {
                    gemMembershipStatus.minCoin = minCoin
                }
                if (usedCoinAmount != Int.MIN_VALUE) {
                    gemMembershipStatus.usedCoinAmount = usedCoinAmount
                }
                if (yearMonth.length > 0) {
                    gemMembershipStatus.yearMonth = yearMonth
                }
                // Listeners are told on the UI thread through the storage's context. This payload
                // is never added to the chat log.
                gemMembershipStatus.context.runOnUiThread(ListenerBroadcaster(gemMembershipStatus))
                return
            }
            else -> {
                // Every other type, including plain messages and bulk payloads, is logged as a
                // single entry.
                val msgs: ArrayList<Payload<*>> = ArrayList<Payload<*>>()
                msgs.add(payload)
                addLogs(manager, msgs)
            }
        }
    }

    /**
     * Logs only errors of a manager whose room equals the main stream id, so PK-room errors and
     * managers with a null room id are ignored.
     */
    override fun addErrorLog(manager: ChatConnectionManager?, errorInfo: ChatErrors.RetryType?) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        if (manager != null && manager.chatRoomId != null && manager.chatRoomId == getStreamId()) {
            super.addErrorLog(manager, errorInfo)
        }
    }

    /**
     * A new URL leads to a full reconnect through reload, which keeps the existing log and resets
     * attempt counters.
     */
    override fun onChatUrlUpdated(manager: ChatConnectionManager) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        reload(false)
    }

    override fun onBlockedByAdmin(
        manager: ChatConnectionManager,
        info: BlockedByAdminInfo
    ) {
        if (!FragmentUtils.isHostActivityValid(this)) {
            return
        }
        notifyBlockingByAdmin(manager, info)
    }

    /**
     * Custom payloads skip the PK whitelist and type dispatch; the host check happens only when
     * the post runs.
     */
    override fun onReceivedCustomChatPayload(
        manager: ChatConnectionManager,
        payload: TypedPayload<*>
    ) {
        handler.post(object : Runnable {
            override fun run() {
                if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                    return
                }
                if (chatEventManager != null) {
                    chatEventManager.onCustomChatPayload(manager, payload)
                }
            }
        })
    }

    //
    // Streamer specific methods
    //
    fun sendStreamerChatMessage(
        streamId: String,
        message: String,
        mentionedUsers: List<MentionUser>
    ) {
        // Sent by REST, not by socket, yet it still refuses to send while the main socket is down.
        // The result is ignored, and any unhandled error shows the chat-send error toast.
        if (TextUtils.isEmpty(streamId)) {
            Logger.warn(TAG, "sendChatMessage: streamId is empty")
            return
        }
        if (!isChatConnected) {
            Logger.warn(TAG, "sendChatMessage: not connected")
            return
        }

        val data = OnAirSendMessageRequest(streamId, message, mentionedUsers)
        AuthRequestManager.getInstance().requestWithRefresh(
            LineCastApp.getService(P7OnAirApi::class.java).sendMessage(data),
            object : LifecycleObservedApiSubscriber<ResultContainer<*>>(activity) {
                override fun onResult(result: ResultContainer<*>) {}
                override fun handleUnhandledError(e: Throwable?) {
                    LineCastApp.getConfig().showRes(R.string.recording_error_chat_send, 0)
                }
            },
            false)
    }

    /**
     * Overload that does not request on-air playback and has no completion callback.
     */
    fun sendFlyingMessage(
        textMessage: EditText,
        streamId: String,
        message: String,
        mentionedUsers: List<MentionUser>
    ) {
        sendFlyingMessage(textMessage, streamId, message, false, mentionedUsers, null)
    }

    fun sendFlyingMessage(
        textMessage: EditText,
        streamId: String,
        message: String,
        playFlyingMessageOnOnAir: Boolean,
        mentionedUsers: List<MentionUser>,
        onSent: Runnable?
    ) {
        if (TextUtils.isEmpty(streamId)) {
            Logger.warn(TAG, "sendFlyingMessage: streamId is empty")
            return
        }
        if (TextUtils.isEmpty(message)) {
            Logger.warn(TAG, "sendFlyingMessage: message is empty")
            return
        }
        if (TextUtils.isEmpty(message.trim { it <= ' ' }.replace("\u3000", ""))) {
            Logger.warn(TAG, "sendFlyingMessage: message trim is empty")
            return
        }
        if (isSendingFlyingMessage) {
            Logger.debug(TAG, "sendFlyingMessage isSendingFlyingMessage $isSendingFlyingMessage")
            return
        }
        isSendingFlyingMessage = true
        val data = SendFlyingMessageRequest(
            streamId = streamId,
            message = message,
            streamNotification = playFlyingMessageOnOnAir,
            mentionUsers = mentionedUsers
        )
        LineCastApp.getService(P7ReactionApi::class.java).sendFlyingMessage(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LifecycleObservedApiSubscriber<ResultContainer<*>>(activity) {
                // Success clears the flag, empties the input and then runs onSent.
                override fun onResult(result: ResultContainer<*>) {
                    isSendingFlyingMessage = false
                    textMessage.setText("")
                    onSent?.run()
                }

                override fun handleUnhandledError(e: Throwable?) {
                    isSendingFlyingMessage = false
                    // A 400 response is treated as a banned word: the input is cleared, the
                    // keyboard hidden and a dialog shown. Any other failure keeps the text and
                    // shows a toast.
                    if (e != null && e is BaseResponse && e.code == 400) {
                        textMessage.setText("")
                        KeyboardUtils.hideKeyboardFromView(context, textMessage)
                        bannedWordDialog = UiUtil.showInformWithCallbacks(
                            context, getString(R.string.liveglobal_chat_popupdesc_wordnotallowed),
                            null, null
                        )
                    } else {
                        LineCastApp.getConfig().showRes(R.string.recording_error_chat_send, 0)
                    }
                }

                // Returning true after the base handling reports the forbidden case as handled.
                // The input text is kept.
                override fun onForbidden(result: HeaderResponse?): Boolean {
                    super.onForbidden(result)
                    isSendingFlyingMessage = false
                    KeyboardUtils.hideKeyboardFromView(context, textMessage)
                    return true
                }
            })
    }

    fun resetGuideMessage() {
        isGuideMessageAdded = false
    }

    /**
     * The flag is set before subscribing, so repeated calls start only one sequence until
     * resetGuideMessage. Each emitted item is prepended only if it belongs to the sequence's
     * items. The scroll position is read before prepending, so the list scrolls only if it was
     * already at the bottom.
     */
    fun addStreamerGuideMessagesIfNecessary(policy: AccessPolicy?) {
        if (!isGuideMessageAdded) {
            isGuideMessageAdded = true
            val sequence = GuideMessageSequence(activity, policy)
            sequence.timedSequence.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<ChatItem?> {
                    override fun call(item: ChatItem?) {
                        if (!FragmentUtils.isHostActivityValid(this@LiveChatFragment)) {
                            return
                        }
                        val items = sequence.items
                        val index = items.indexOf(item)
                        if (index >= 0) {
                            val isAtBottom = scroller.shouldScroll()
                            chatAdapter.prependItem(item!!)
                            if (isAtBottom) {
                                scrollIfPossible()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Hands the same viewer manager to the chat adapter for ranking, to the flying-message manager
     * and to each of the five gift animation slots.
     */
    fun setActiveUserListManager(activeUserListManager: ActiveViewerManager) {
        this.activeUserListManager = activeUserListManager
        chatAdapter.rankingProvider = activeUserListManager

        flyingMessageManager.viewerManager = activeUserListManager

        val giftAnimationManager = getGiftAnimationManager()
        giftAnimationManager.firstNormalItem.setActiveViewerManager(activeUserListManager)
        giftAnimationManager.secondNormalItem.setActiveViewerManager(activeUserListManager)
        giftAnimationManager.animatedItem.setActiveViewerManager(activeUserListManager)
        giftAnimationManager.bigItem.setActiveViewerManager(activeUserListManager)
        giftAnimationManager.cardItem.setActiveViewerManager(activeUserListManager)
    }

    /**
     * Keeps the latest server copy of the current user, matched by hashedId, for use as the
     * local-echo sender. Within a bulk payload, the last matching message wins. Before onConnected
     * stores the id, nothing is cached.
     */
    private fun cacheCurrentUserInfo(payload: Payload<*>) {
        if (TextUtils.isEmpty(cachedCurrentUserId)) {
            return
        }
        when (payload.type) {
            PayloadType.MESSAGE -> if (payload.data != null && payload.data is MessageData) {
                val data = payload.data as MessageData?
                if (data!!.user != null && cachedCurrentUserId == data!!.user!!.hashedId) {
                    cachedCurrentUser = data!!.user
                }
            }
            PayloadType.BULK -> if (payload.data != null && payload.data is BulkData) {
                val data_ = payload.data as BulkData
                val payloads = data_.payloads
                if (payloads != null && !payloads.isEmpty()) {
                    for (pl in payloads) {
                        if (pl.data != null && pl.data is MessageData) {
                            val data = pl.data as MessageData
                            if (data!!.user != null && cachedCurrentUserId == data!!.user!!.hashedId) {
                                cachedCurrentUser = data!!.user
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    private fun connectPKChat() {
        connectPKChat(false)
    }

    /**
     * Needs a PK room id. Without force, it connects only when the PK socket is down; with force,
     * as from connectChat, it calls connect even when already connected.
     */
    private fun connectPKChat(force: Boolean) {
        if (!TextUtils.isEmpty(chatPKConnectionManager.chatRoomId)) {
            Logger.debug(TAG, "connectPKChat() streamId:" + chatPKConnectionManager.chatRoomId + " isConnected:" + chatPKConnectionManager.isSocketConnected)
            if (force || !chatPKConnectionManager.isSocketConnected) {
                chatPKConnectionManager.connect()
            }
        }
    }

    /**
     * Points the PK manager at the opponent's room and records the inviter for PStream tagging.
     * The adapter's sort key is set in whole seconds, so 90_500 ms becomes 90. It then connects if
     * not already connected.
     */
    fun connectPKChatRoom(
        streamId: String, url: String, inviterStreamId: String,
        matchedTimeMs: Long, lastMessage: String?
    ) {
        chatPKConnectionManager.chatRoomId = streamId
        chatPKConnectionManager.url = url
        chatPKConnectionManager.lastMessage = lastMessage ?: ""
        this.inviterStreamId = inviterStreamId
        adapter.setSortKey(matchedTimeMs / 1000)
        Logger.debug(TAG, "connectPKChatRoom(streamId:" + streamId + ", inviterStreamId:" + inviterStreamId+" matchedTime "+matchedTimeMs/1000+")")
        connectPKChat()
    }

    /**
     * Clears all PK room fields and the sort key before cancelling, so hasPK turns false and
     * isChatOfPStream returns null afterwards.
     */
    fun disconnectPKChatRoom() {
        Logger.debug(TAG, "disconnectPKChatRoom(streamId:" + chatPKConnectionManager.chatRoomId + ", inviterStreamId:" + inviterStreamId + ")")
        chatPKConnectionManager.chatRoomId = ""
        chatPKConnectionManager.url = ""
        chatPKConnectionManager.lastMessage = ""
        inviterStreamId = ""
        adapter.setSortKey(null)
        chatPKConnectionManager.cancelConnect()
    }

    private  fun hasPK(): Boolean {
        return !TextUtils.isEmpty(chatPKConnectionManager.chatRoomId)
    }

    /**
     * Multi-audio takes precedence over PK. Seat types 2 and 3 get 114dp with a debate poll and
     * 162dp without one. Other seat types get 170dp only when a poll exists and keep the base
     * height otherwise. Without multi-audio, an active PK shrinks the view to 120dp when the base
     * height does not fit.
     */
    override fun getDefaultChatViewHeight(): Int {
        var retval = super.getDefaultChatViewHeight()
        if (multiAudioSeatType != null) {
            if (multiAudioSeatType === MultiAudioSeatType.SEAT_TYPE_2 || multiAudioSeatType === MultiAudioSeatType.SEAT_TYPE_3) {
                if (talkInfoView != null && talkInfoView?.debatePollInfo != null) {
                    retval = DisplayUtil.dpToPx(114f).toInt() // multiaudio 초기 높이
                } else {
                retval = DisplayUtil.dpToPx(162f).toInt() // multiaudio 초기 높이
                }
            } else {
                if (talkInfoView?.debatePollInfo != null) {
                    retval = DisplayUtil.dpToPx(170f).toInt() // multiaudio 초기 높이
                }
            }
        } else if (hasPK() && !hasEnoughSpaceToDisplayChatForPK(retval)) {
            retval = DisplayUtil.dpToPx(120f).toInt()
        }
        return retval
    }

    /**
     * The PK area takes the status bar, plus 124dp, plus two thirds of the screen width. With a 60
     * px status bar, 124dp at 372 px and a width of 1080 (720), that is 1152. If the bottom view's
     * top is at 1600, 448 px remain, so a default of 500 does not fit.
     */
    private fun hasEnoughSpaceToDisplayChatForPK(defaultChatViewHeight: Int): Boolean {
        val topMargin = (DisplayUtil.getStatusBarHeight(context) +
                DisplayUtil.dpToPx(124f) +
                DisplayUtil.getScreenWidth() * 2.0 / 3.0).toInt()
        val chatLocation = intArrayOf(0, 0)
        charListBottom.getLocationOnScreen(chatLocation)
        val chatHeight = chatLocation[1]
        var ret = true
        if (defaultChatViewHeight > chatHeight - topMargin) {
            ret = false
        }
        Logger.debug(TAG, "hasEnoughSpaceToDisplayChatForPK() pkBottomPos:" + topMargin + " chatBottomPos:" + chatHeight + " chatViewHeight:" + defaultChatViewHeight + " ret:" + ret)
        return ret
    }

    /**
     * Tri-state result: true or false once an inviter is known, and null when there is none.
     */
    fun isChatOfPStream(streamId: String?): Boolean? {
        if (!TextUtils.isEmpty(inviterStreamId)) {
            // inviterStreamId가 설정된 경우에는 PStream 식별 가능(No null return)
            return streamId == inviterStreamId
        }
        return null;
    }

    /**
     * A null talk info also clears the id and leaves fan-talk mode. This method does not connect;
     * a later reload does.
     */
    fun setMultiAudioTalkInfo(talkInfoData: MultiAudioTalkInfoView?) {
        talkInfoView = talkInfoData
        if (talkInfoView == null) {
            multiAudioTalkId = null
            return
        }
        multiAudioTalkId = talkInfoView!!.talkId
    }

    /**
     * Carries the block expiry and reason from the manager to the listener, through
     * notifyBlockingByAdmin.
     */
    class BlockedByAdminInfo(@JvmField val expiredTime: Long,
                             @JvmField val reason: SystemMessageData.CommentRestrictedReason)

    companion object {
        private const val TAG = "LiveChatFragment"
    }
}
