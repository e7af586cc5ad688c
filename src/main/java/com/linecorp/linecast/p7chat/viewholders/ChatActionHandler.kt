/*
 * Declares a callback that receives a ChatItem for an action.
 */
package com.linecorp.linecast.p7chat.viewholders

import com.linecorp.linecast.p7chat.event.ChatItem

interface ChatActionHandler {
    fun onAction(item: ChatItem)
}
