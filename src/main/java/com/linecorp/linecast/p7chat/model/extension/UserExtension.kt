/*
 * Each property turns one of a user's equipped items (chat, entrance or frame) into a view model
 * through ItemManager, using the item id stored under a key constant on User.
 */
package com.linecorp.linecast.p7chat.model.extension

import com.linecorp.linecast.item.ItemManager
import com.linecorp.linecast.item.model.ChatViewModel
import com.linecorp.linecast.item.model.EntranceViewModel
import com.linecorp.linecast.item.model.FrameViewModel
import com.linecorp.linecast.p7chat.model.data.User

/**
 * Gives null when equipItem is absent or has no entry for the key; otherwise the ItemManager
 * lookup decides the result.
 */
val User.chatViewModel: ChatViewModel?
	get() = equipItem?.get( User.chatMessageItemId)?.let {
		ItemManager.getInstance().getChatViewModel(it)
	}

val User.entranceViewModel: EntranceViewModel?
	get() = equipItem?.get( User.entranceItemId)?.let {
		ItemManager.getInstance().getEntranceViewModel(it)
	}

val User.frameViewModel: FrameViewModel?
	get() = equipItem?.get( User.frameItemId)?.let {
		ItemManager.getInstance().getFrameViewModel(it)
	}
