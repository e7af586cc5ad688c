/*
 * Wraps a list of DirectMessageView entries with a hasMore flag and an optional UserDetailView.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageListContainer(
        val directMessageList: ArrayList<DirectMessageView>?,
        val hasMore: Boolean?,
        val userDetailView: UserDetailView?)
