package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.p7chat.model.data.SystemMessageData;

/**
 * Receives LiveChatFragment's connection events, on the main thread: connected (onReset), a
 * system message on disconnection, and a comment restriction (onClear).
 */
public interface ChatEventListener2 {
    void onReset();

    void onSystemMessage(SystemMessageData data);

    void onClear();
}
