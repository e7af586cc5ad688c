/*
 * Gives static entry points for the direct-message endpoints: listing users and messages,
 * accepting or deleting users, sending, deleting and reporting messages, reading and updating
 * settings, ignore-all and the unread chat-room count. Every method looks up P7DMApi through
 * LineCastApp.getService on each call, so this object keeps no service instance. No method returns
 * a value, and none checks its arguments before the call is built.
 */
package com.linecorp.linecast.apiservice

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.api.P7DMApi
import com.linecorp.linecast.apiclient.p7model.DirectMessageCreateParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageListContainer
import com.linecorp.linecast.apiclient.p7model.DirectMessageListParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageReportParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageSettingContainer
import com.linecorp.linecast.apiclient.p7model.DirectMessageSettingParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageUserListContainer
import com.linecorp.linecast.apiclient.p7model.DirectMessageUserListParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.apiclient.p7model.FriendUserIdAnChatSnParam
import com.linecorp.linecast.apiclient.p7model.FriendUserIdParam
import com.linecorp.linecast.apiclient.p7model.IgnoreAllParam
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UnreadMainMessageCountContainer
import rx.SingleSubscriber

/**
 * Each method builds the call from the P7DMApi service and hands it, with the callback, to the
 * shared AuthRequestManager; results and errors arrive only through the callback.
 */
object DirectMessageRequests {
    @JvmStatic
    fun getUserList(param: DirectMessageUserListParam,
                    callback: SingleSubscriber<ResultContainer<DirectMessageUserListContainer>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).userList(param), callback)
    }

    @JvmStatic
    fun getMessageList(param: DirectMessageListParam,
                       callback: SingleSubscriber<ResultContainer<DirectMessageListContainer>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).messageList(param), callback)
    }

    /**
     * acceptUser2, deleteUser2, deleteMessage2, reportMessage2 and ignoreAll2 type their result as
     * ResultContainer<Any>, so a callback that needs the payload must cast it itself.
     */
    @JvmStatic
    fun acceptUser2(param: FriendUserIdParam, callback: SingleSubscriber<ResultContainer<Any>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).acceptUser(param), callback)
    }

    @JvmStatic
    fun deleteUser2(param: FriendUserIdParam, callback: SingleSubscriber<ResultContainer<Any>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).deleteUser(param), callback)
    }

    /**
     * id is nullable and is passed to sendMessage unchanged, null included; this method does not
     * decide whether a null id is accepted.
     */
    @JvmStatic
    fun sendMessage2(id: String?, param: DirectMessageCreateParam,
                     callback: SingleSubscriber<ResultContainer<DirectMessageView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).sendMessage(id, param), callback)
    }

    @JvmStatic
    fun deleteMessage2(param: FriendUserIdAnChatSnParam,
                       callback: SingleSubscriber<ResultContainer<Any>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).deleteMessage(param), callback)
    }

    @JvmStatic
    fun reportMessage2(param: DirectMessageReportParam,
                       callback: SingleSubscriber<ResultContainer<Any>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).reportMessage(param), callback)
    }

    /**
     * updateSetting and getSetting share DirectMessageSettingContainer as their result, so the
     * same callback type can show the setting after reading it or after changing it.
     */
    @JvmStatic
    fun updateSetting(param: DirectMessageSettingParam,
                      callback: SingleSubscriber<ResultContainer<DirectMessageSettingContainer>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).update(param), callback)
    }

    @JvmStatic
    fun getSetting(id: String, callback: SingleSubscriber<ResultContainer<DirectMessageSettingContainer>>) {
        // Unlike the other methods, getSetting takes a bare id String instead of a param object
        // and passes it straight to setting.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).setting(id), callback)
    }

    @JvmStatic
    fun ignoreAll2(param: IgnoreAllParam,
                   callback: SingleSubscriber<ResultContainer<Any>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).ignoreAll(param), callback)
    }

    @JvmStatic
    fun getUnreadChatRoomCount2(callback: SingleSubscriber<ResultContainer<UnreadMainMessageCountContainer>>) {
        // Takes no input; the count comes back to the callback wrapped in an
        // UnreadMainMessageCountContainer.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7DMApi::class.java).getUnreadChatRoomCount(), callback)
    }
}
