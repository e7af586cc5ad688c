/*
 * A page of DirectMessageUserView entries; next and lastUserId match the same-named fields of
 * DirectMessageUserListParam.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageUserListContainer(
        val next: Long?,
        val lastUserId: String?,
        val directMessageUserList: List<DirectMessageUserView>?,
        val showUnfollowUser: Boolean?,
        val hasNewUnfollowMessage: Boolean?
)
