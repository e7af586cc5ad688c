/*
 * Contract for chat rows that render one Payload and send clicks on it to a MessageClickListener.
 */
package com.linecorp.linecast.p7chat.viewholders;

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;

public interface PayloadBinder {
    void bind(Payload payload, MessageClickListener listener);
}
