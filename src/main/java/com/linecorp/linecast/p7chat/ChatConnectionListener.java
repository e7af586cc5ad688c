/*
 * Callbacks for chat connection, disconnection carrying a system message, and an admin comment
 * block with its expiry and reason.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.p7chat.model.data.SystemMessageData;

public interface ChatConnectionListener {

    void onChatConnected(ChatConnectionManager manager);

    void onChatDisconnected(ChatConnectionManager manager, SystemMessageData data);

    void onBlockedByAdmin(ChatConnectionManager manager, Long expireDate , SystemMessageData.CommentRestrictedReason reason);
}
