/*
 * Single-method contract answering whether a given value should be blocked.
 */
package com.linecorp.linecast.p7chat.ratelimit;

public interface ChatBlockPolicy<T> {
    boolean shouldBlock(T t);
}
