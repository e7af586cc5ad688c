package com.linecorp.linecast.p7chat.throttle;

/**
 * Interface of mechanism of blocking strategy of sending X comments within N seconds
 */
public interface MessageQueue<T> {

    /**
     * Returns true when the item should not be sent.
     */
    boolean shouldBlock(T item);
}
