package com.linecorp.linecast.p7chat.throttle;

/**
 * interface of blocking condition of sending X comments within N seconds
 */
public interface ChatBlockCondition<T> {
    /**
     * Returns true when the item meets the blocking condition.
     */
    boolean shouldBlock(T item);
}
