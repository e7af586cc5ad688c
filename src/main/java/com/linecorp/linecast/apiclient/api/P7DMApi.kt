/*
 * Declares Retrofit endpoints for direct messages with a friend: accepting, reporting or deleting
 * users, deleting and reporting messages, listing users and messages, sending, counting unread
 * rooms, and reading or updating settings for one friend. Each method returns an RxJava 1 Single
 * of ResultContainer, so a subscriber gets one wrapped response or an error. Every path starts
 * with a slash, so Retrofit resolves it from the host root and drops any path segment in the base
 * URL.
 */
package com.linecorp.linecast.apiclient.api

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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Single

interface P7DMApi {
    /**
     * Calls whose result type is Any carry no payload the client relies on; only success or
     * failure matters.
     */
    @POST("/directMessage/acceptUser")
    fun acceptUser(@Body request: FriendUserIdParam): Single<ResultContainer<Any>>

    @POST("/directMessage/deleteMessage")
    fun deleteMessage(@Body request: FriendUserIdAnChatSnParam): Single<ResultContainer<Any>>

    @POST("/directMessage/deleteUser")
    fun deleteUser(@Body request: FriendUserIdParam): Single<ResultContainer<Any>>

    @GET("/directMessage/getUnreadChatRoomCount")
    fun getUnreadChatRoomCount(): Single<ResultContainer<UnreadMainMessageCountContainer>>

    @POST("/directMessage/ignoreAll")
    fun ignoreAll(@Body request: IgnoreAllParam): Single<ResultContainer<Any>>

    @POST("/directMessage/messageList")
    fun messageList(@Body request: DirectMessageListParam): Single<ResultContainer<DirectMessageListContainer>>

    @POST("/directMessage/reportMessage")
    fun reportMessage(@Body request: DirectMessageReportParam): Single<ResultContainer<Any>>

    @POST("/directMessage/reportUser")
    fun reportUser(@Body request: FriendUserIdParam): Single<ResultContainer<Any>>

    /**
     * The tid value is sent in an HTTP header named tid, and Retrofit omits that header when tid
     * is null. The body goes through the configured converter, and the reply carries the created
     * message as a DirectMessageView.
     */
    @POST("/directMessage/sendMessage")
    fun sendMessage(@Header("tid") tid: String?, @Body request: DirectMessageCreateParam): Single<ResultContainer<DirectMessageView>>

    /**
     * A null friendUserId leaves the query parameter out of the URL instead of sending an empty
     * value.
     */
    @GET("/directMessage/setting")
    fun setting(@Query("friendUserId") friendUserId: String?): Single<ResultContainer<DirectMessageSettingContainer>>

    /**
     * Returns the same settings container type that setting reads, so a caller can use this reply
     * instead of fetching the settings again.
     */
    @POST("/directMessage/setting/update")
    fun update(@Body request: DirectMessageSettingParam): Single<ResultContainer<DirectMessageSettingContainer>>

    @POST("/directMessage/userList")
    fun userList(@Body request: DirectMessageUserListParam): Single<ResultContainer<DirectMessageUserListContainer>>
}
