package com.linecorp.linecast.ui.dm.chat

import com.linecorp.live.R
import com.linecorp.linecast.ui.common.message.AdapterItem

/**
 * First row of a chat with a user (not an official account): it keeps the top of the message list
 * clear of the partner's profile header drawn over it. It carries no message and binds nothing.
 */
class ProfileHeaderItem : AdapterItem("profile_header", R.layout.item_dm_profile_header)
