/*
 * Nests RetryType, the three categories passed to MessageClickListener.onClickRetryButton.
 */
package com.linecorp.linecast.p7chat;

public interface ChatErrors {

    enum RetryType {
        RETRYABLE, NOT_RETRYABLE, AUTH
    }
}
