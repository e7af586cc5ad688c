/*
 * Callbacks for a tap on a chat message and for a tap on a retry button, which carries a
 * ChatErrors.RetryType.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.p7chat.model.Payload;

public interface MessageClickListener {

    void onClickRetryButton(ChatErrors.RetryType markSystemRetryable);

    void onClickMessage(Payload payload);
}
