/*
 * Manages one chat WebSocket: it looks up a chat URL, opens a socket with auth and reconnect
 * headers, and sends each incoming text frame to the Listener. fetchChatUrl stores the URL in url
 * and calls onChatUrlUpdated. connect() uses that url to build the socket and attach
 * socketListener. The socket callbacks, system messages and timed retries all share connecting,
 * connectAttempts, lastSystemMessage and connectionPending. Every retry and watchdog is posted to
 * one main-looper Handler, so cancelConnect() can drop them all at once.
 */
package com.linecorp.linecast.p7chat

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UrlView
import com.linecorp.linecast.apiservice.ChannelService2
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.apiservice.PlayerService
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData
import com.linecorp.linecast.p7chat.model.data.SystemMessageData
import com.linecorp.linecast.p7chat.throttle.MessageQueue
import com.linecorp.linecast.p7chat.throttle.MessageQueueFactory
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.netlog.SocketListenerAdapter
import com.linecorp.linecast.netlog.WebSocketAdapter
import com.linecorp.linecast.network.UserAgentProvider
import com.linecorp.linecast.prototype.ChatMessageParser
import com.linecorp.linecast.prototype.TypedPayload
import com.linecorp.websocket.WebSocket
import com.linecorp.websocket.WebSocketFactory
import com.linecorp.websocket.WebSocketListener
import java.io.IOException
import kotlin.math.pow

class ChatConnectionManager(private val authenticated: Boolean, val listener: Listener) {
    interface Listener {
        fun onConnected(manager: ChatConnectionManager)
        fun onReceivedPayload(manager: ChatConnectionManager, payload: Payload<*>)
        fun onReceivedCustomChatPayload(manager: ChatConnectionManager, payload: TypedPayload<*>)
        fun onDisconnected(manager: ChatConnectionManager, lastSystemMessage: SystemMessageData?)
        fun addErrorLog(manager: ChatConnectionManager?, retryType: ChatErrors.RetryType?)
        fun onChatUrlUpdated(manager: ChatConnectionManager)
        fun onBlockedByAdmin(manager: ChatConnectionManager, info: LiveChatFragment.BlockedByAdminInfo)
    }

    /**
     * Upper bound on connectAttempts from the global config, falling back to defaultMaxRetries
     * (3); it stops both failed-connect and retryable-disconnect retries.
     */
    private val maxRetries: Int = GlobalConfigManager.getInstance().getConnectRetryCount(defaultMaxRetries)
    /**
     * Base backoff in milliseconds, doubled per attempt by the retry delay formula in
     * socketListener.
     */
    private val retryDelay: Int = GlobalConfigManager.getInstance().getConnectRetryInterval(defaultRetryDelay)

    /**
     * Retry and watchdog callbacks run on the main thread through this handler; cancelConnect
     * clears every callback queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Null when the feature flag is off, which turns off the custom-payload branch in
     * onTextMessage so such messages go out as ordinary payloads.
     */
    private val customPayloadHandler: ChatMessageParser? =
            if (FeatureFlags.enableChatCustomPayload.value) ChatMessageParser() else null

    var url: String? = null
    var socket: WebSocketAdapter? = null
    /**
     * Set while a socket is being opened, so a second connect() call returns early; callbacks that
     * end the attempt clear it.
     */
    private var connecting = false
    var connectAttempts: Int = 0
    private var retryCount: Int = 0

    private var lastSystemMessage: SystemMessageData? = null
    /**
     * Cleared in onConnected and set by any system message that has an event type; the
     * post-connect watchdog reads it to decide whether the connection is alive.
     */
    private var connectionPending = false
    /**
     * Becomes true once a system message arrives while a token exists, and is sent as the
     * "reconnect" header on later connects.
     */
    private var isReconnect = false

    var sender: MessageQueue<String>? = null
    var pendingCount = 0
    /**
     * Filled by a COMMENT_RESTRICTED event and cleared at each connect(), so it only holds a
     * restriction seen on the current connection.
     */
    var restrictionInfo: LiveChatFragment.BlockedByAdminInfo? = null

    var isStreamer: Boolean = false
    @JvmField var chatRoomId: String? = null
    var channelId: String? = null
    var lastMessage: String = ""

    val isSocketConnected: Boolean
        get() = (socket != null) && socket!!.isConnected

    fun connect() {
        val url = this.url
        // A missing or empty URL is reported as not retryable before connecting is set, so a later
        // call with a valid url is not blocked.
        if (url == null || TextUtils.isEmpty(url)) {
            reportError(ChatErrors.RetryType.NOT_RETRYABLE)
            return
        }

        logTag.let { tag ->
            Logger.log(tag, "connect(chatConnectionRunning:$connecting):$url")

            if (connecting) return

            connecting = true

            restrictionInfo = null

            try {
                // Any previous socket loses its listener and reference before a new one replaces
                // it, so its late callbacks do not reach socketListener.
                disconnect()
                sender = MessageQueueFactory.getQueue(url)
                socket = WebSocketAdapter(WebSocketFactory.create(url))
            } catch (e: IOException) {
                Logger.logError(e, "WebSocket create error: ${e.localizedMessage}, url=$url")

                // A creation failure is final for this call; connecting is reset so the caller can
                // try again.
                reportError(ChatErrors.RetryType.NOT_RETRYABLE)
                connecting = false
                return
            }


            if (authenticated) {
                val token = LineCastApp.getSession().apiToken
                if (token != null) {
                    socket?.addHeader("X-CastService-Client-AccessToken", token)
                }
            }
            socket?.addHeader("User-Agent", UserAgentProvider.getUserAgent())
            socket?.addHeader("reconnect", isReconnect.toString())
            // The configured ping interval is used as the socket timeout, with connectTimeout
            // (30000 ms) as the fallback.
            socket?.setTimeout(GlobalConfigManager.getInstance().getPingInterval(connectTimeout))
            socket?.setListener(SocketListenerAdapter(socketListener))
            // Counted before connecting so the failure and disconnect handlers can compare it with
            // maxRetries and scale the backoff.
            connectAttempts++
            socket?.connect()
        }
    }

    fun cancelConnect() {
        handler.removeCallbacksAndMessages(null)
        connecting = false
        disconnect()
    }

    private fun disconnect() {
        val socket = this.socket ?: return

        Logger.log(logTag, "disconnect()")

        if (socket.isConnected) {
            socket.disconnect()
        }
        socket.setListener(null)
        this.socket = null
    }

    /**
     * Picks the lookup by role: a streamer uses only chatRoomId, while a viewer tries chatRoomId
     * and then channelId. If neither is set, it only logs a warning.
     */
    fun fetchChatUrl() {
        val subscriber = object : BaseApiSubscriber<ResultContainer<UrlView>>() {
            override fun onSuccess(response: ResultContainer<UrlView>) {
                val resultContainer: ResultContainer<UrlView> =
                        response as ResultContainer<UrlView>

                // A response with no result leaves url unchanged and does not call
                // onChatUrlUpdated.
                val result = resultContainer.result ?: return
                url = result.url
                listener.onChatUrlUpdated(this@ChatConnectionManager)
            }

            override fun handleUnhandledError(e: Throwable) {
                reportError(ChatErrors.RetryType.NOT_RETRYABLE)
            }
        }

        if (isStreamer) {
            if (!TextUtils.isEmpty(this.chatRoomId)) {
                chatRoomId?.let {
                    OnAirService.loadChatRoom(it, subscriber)
                }
            } else {
                Logger.logWarning("empty chatRoomId as streamer..")
            }
        } else {
            if (!TextUtils.isEmpty(this.chatRoomId)) {
                chatRoomId?.let {
                    PlayerService.loadChatRoom(it, subscriber)
                }
            } else if (!TextUtils.isEmpty(this.channelId)) {
                channelId?.let {
                    ChannelService2.findChatRoom(it, subscriber)
                }
            } else {
                Logger.logWarning("empty chatRoomId..")
            }
        }
    }


    private fun reportError(type: ChatErrors.RetryType) {
        listener.addErrorLog(this, type)
    }

    private fun handleChatDisconnected() {
        Logger.log(logTag, "handleChatDisconnected: $lastSystemMessage")

        // Without a stored system message there is no error to report, and only onDisconnected
        // follows.
        val code = lastSystemMessage?.code ?: return

        when (code) {
            SystemMessageData.Code.CONNECTION_CONNECTED, SystemMessageData.Code.CONNECTION_CLOSED_RETRYABLE ->
                reportError(ChatErrors.RetryType.NOT_RETRYABLE)

            SystemMessageData.Code.CONNECTION_CLOSED_NOT_RETRYABLE ->
                reportError(ChatErrors.RetryType.NOT_RETRYABLE)

            SystemMessageData.Code.AUTH_ERROR_INVALID_TOKEN ->
                reportError(ChatErrors.RetryType.AUTH)
            else -> {
            }
        }
    }

    /**
     * The message is stored before the eventType check, so messages with no event type still
     * affect how a later disconnect is handled.
     */
    private fun handleSystemMessage(systemMessage: SystemMessageData) {
        lastSystemMessage = systemMessage

        Logger.log(logTag, "onReceiveSystemMessage:${lastSystemMessage?.code}")

        val eventType = systemMessage.eventType ?: return

        connectionPending = true

        // isReconnect is only ever set to true here, so later connects send "reconnect: true".
        if (LineCastApp.getSession().apiToken != null) {
            isReconnect = true
        }


        when (eventType) {
            SystemMessageData.EventType.CONNECTION_CONNECTED -> {
                val user = systemMessage.extraData.user
                // restrictionInfo can only be non-null here if COMMENT_RESTRICTED arrived earlier
                // on this same connection; the block is reported before onConnected.
                if (restrictionInfo != null && user.isBlocked) {
                    listener.onBlockedByAdmin(this, restrictionInfo!!)
                }
                listener.onConnected(this)
            }
            SystemMessageData.EventType.COMMENT_RESTRICTED ->
                restrictionInfo = LiveChatFragment.BlockedByAdminInfo(
                        systemMessage.extraData.endAt,
                        systemMessage.extraData.commentRestrictedReason)
            SystemMessageData.EventType.CHAT_FINISHED -> {
                // Dropping the socket and clearing connecting lets a later connect() open a new
                // socket.
                disconnect()
                connecting = false
            }
            else -> {}
        }
    }

    private val socketListener = object : WebSocketListener {
        override fun onConnected() {
            Logger.log(logTag, "onConnected")

            connecting = false
            connectionPending = false

            // Without a system message in time, drop the socket and fetch the chat URL again.
            handler.postDelayed({
                // If no system message with an event type arrived within reconnectDelay (1000 ms),
                // the socket is treated as dead. With maxAttempts 2, refetches run while
                // retryCount is 0, 1 or 2, so the fourth timeout reports an error instead.
                if (!connectionPending) {
                    disconnect()

                    if (retryCount <= maxAttempts) {
                        fetchChatUrl()
                        retryCount++
                    } else {
                        reportError(ChatErrors.RetryType.NOT_RETRYABLE)
                    }
                }
            }, reconnectDelay)
        }

        override fun onConnectFailed(e: Exception) {
            connecting = false
            Logger.log(logTag, "WebSocket connect error:${e.localizedMessage}")

            // With maxRetries 3, a failure after attempt 1 or 2 schedules another connect(), and a
            // failure after attempt 3 reports an error.
            if (connectAttempts >= maxRetries) {
                reportError(ChatErrors.RetryType.NOT_RETRYABLE)
                return
            }

            // Delay is retryDelay × 2^(connectAttempts − 1): with 1000 ms, attempts 1, 2 and 3
            // wait 1000, 2000 and 4000 ms.
            handler.postDelayed({ connect() },
                    (retryDelay * 2.0.pow(Math.max(0, connectAttempts - 1)).toInt()).toLong())
        }

        override fun onPing() {
            Logger.log(logTag, "onSentMessage")
        }

        override fun onPong() {
            // do nothing
        }

        override fun onDisconnected() {
            connecting = false

            // Only a retryable system message with attempts left schedules a reconnect. Without
            // one, the close is classified by handleChatDisconnected and passed to the listener.
            lastSystemMessage?.let { systemMessage ->
                if (systemMessage.isRetry && connectAttempts < maxRetries) {
                    handler.postDelayed({ connect() },
                            (retryDelay * 2.0.pow(Math.max(0, connectAttempts - 1)).toInt()).toLong())
                    return
                }
            }

            handleChatDisconnected()
            listener.onDisconnected(this@ChatConnectionManager, lastSystemMessage)
        }

        override fun onTextMessage(text: String) {
            // Frames that Payload.fromJson cannot turn into a payload are dropped silently.
            val payload = Payload.fromJson(text) ?: return

            // System messages only update connection state here and never reach the listener as
            // payloads.
            if (payload.type === PayloadType.SYSTEM_MESSAGE) {
                handleSystemMessage(payload.data as SystemMessageData)
                return
            }

            if (customPayloadHandler != null &&
                    (payload.type === PayloadType.MESSAGE || payload.type === PayloadType.OWNER_MESSAGE)) {
                // The message text comes from either data type; any other data yields an empty
                // string for the cast-message check.
                val rawText = when {
                    payload.data is MessageData -> (payload.data as MessageData).message
                    payload.data is OwnerMessageData -> (payload.data as OwnerMessageData).message
                    else -> ""
                }
                if (ChatMessageParser.isCastMessage(rawText)) {
                    // An empty body carries no payload and is dropped.
                    val container = customPayloadHandler.parse(rawText) ?: return
                    // Custom payloads addressed to other users are ignored.
                    val targetUserIds = container.tags
                    // A null or empty tag list delivers the payload to everyone; otherwise the
                    // current user's id must be listed.
                    if (targetUserIds != null
                            && container.tags.isNotEmpty()
                            && !targetUserIds.contains(LineCastApp.getSession().userId)) {
                        return
                    }
                    listener.onReceivedCustomChatPayload(this@ChatConnectionManager, container)
                    return
                }
            }

            // Every payload not consumed above, including cast-flagged text when
            // customPayloadHandler is null, reaches the listener unchanged.
            listener.onReceivedPayload(this@ChatConnectionManager, payload)
        }


        override fun onClosing() {
            /** do nothing*/
        }

        override fun onError(e: Throwable) {
            Logger.logError(e)
            // Only connecting is reset; retrying is left to the disconnect and connect-failure
            // callbacks.
            connecting = false
        }

        override fun onReadFailed(e: Exception) {
            Logger.log(logTag, "onReceiveError:$e")
        }

        override fun onWriteFailed(e: Exception) {
            Logger.log(logTag, "onSendError:$e")
        }
    }

    companion object {
        var logTag = "ChatConnectionManager"
        /**
         * Fallback socket timeout in milliseconds when the config has no ping interval.
         */
        private var connectTimeout = 30000L
        /**
         * Watchdog window in milliseconds after onConnected.
         */
        private var reconnectDelay = 1000L

        /**
         * Limit for the watchdog counter retryCount, separate from maxRetries.
         */
        private var maxAttempts = 2

        private var defaultMaxRetries = 3
        private var defaultRetryDelay = 1000
    }
}
