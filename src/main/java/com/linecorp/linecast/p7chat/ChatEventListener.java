package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.prototype.CustomPayloadContainer;

/**
 * Receives the chat payloads that LiveChatFragment hands to the screen hosting it, on the main
 * thread.
 */
public interface ChatEventListener {
    void onPayload(Payload payload);

    /** The listener decides when onDone runs. */
    void onPayloadThen(Payload payload, Runnable onDone);

    /** An admin assignment (flag true) or removal (false). */
    void onPayloadFlagged(Payload payload, boolean flag);

    /** A block (flag true) or unblock (false). */
    void onPayloadSentFlagged(Payload payload, boolean flag);

    void onPayloadReceived(Payload payload);

    void onPayloadSent(Payload payload);

    void onPrototypeMessage(CustomPayloadContainer container);
}
