/*
 * Contract for chat row holders that display one Payload and report interactions to a
 * ChatStatusListener.
 */
package com.linecorp.linecast.p7chat.viewholders;

import com.linecorp.linecast.p7chat.ChatStatusListener;
import com.linecorp.linecast.p7chat.model.Payload;

public interface PayloadBindable {
    void bind(Payload payload, ChatStatusListener listener);
}
