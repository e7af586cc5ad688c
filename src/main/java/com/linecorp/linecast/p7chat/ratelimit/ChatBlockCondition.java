/*
 * Predicate tested against one value; BaseChatBlockPolicy uses its result as the blocking
 * decision.
 */
package com.linecorp.linecast.p7chat.ratelimit;

public interface ChatBlockCondition<T> {
    boolean matches(T t);
}
