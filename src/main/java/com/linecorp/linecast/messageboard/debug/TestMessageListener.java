/*
 * Receives the checked input of the test message dialog: target, text, repeat count and interval.
 */
package com.linecorp.linecast.messageboard.debug;

import com.linecorp.linecast.messageboard.MessageItem;

public interface TestMessageListener {
    void onSubmit(MessageItem.MessageEvent targetItem, String content, int count, int interval);
}
