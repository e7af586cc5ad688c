/*
 * Holds four read-only flags about a user, exposed to Java as plain fields.
 */
package com.linecorp.linecast.ui.dm.chatlist

class UserStatus(
        @JvmField val isDeletedUser: Boolean,
        @JvmField val isBlockedFriendUser: Boolean,
        @JvmField val isOfficialAccount: Boolean,
        @JvmField val penalized: Boolean)
