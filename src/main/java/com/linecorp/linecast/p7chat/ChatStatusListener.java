/*
 * Receives the payload of a status row in the chat list when the user taps it.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.p7chat.model.Payload;

public interface ChatStatusListener {
    void onStatusMessage(Payload payload);
}
