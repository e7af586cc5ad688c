/*
 * Hands the sender the chat connection manager held by the activity's chat fragment, read again on
 * each call.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.p7chat.ChatConnectionManager
import com.linecorp.linecast.ui.common.component.TopOneToast.TopOneSender

class ChatConnectionProvider(private val activity: BroadCastingMainActivity2) : TopOneSender() {
    override fun getConnection(): ChatConnectionManager {
        return activity.chatFragment.chatConnectionManager
    }
}
