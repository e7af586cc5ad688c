/*
 * Wraps a ChatBlockCondition as a ChatBlockPolicy and records when it was last asked;
 * ChatBlockPolicies reads that time together with the fixed 30-second expiry to evict idle cached
 * policies.
 */
package com.linecorp.linecast.p7chat.ratelimit;

import com.linecorp.linecast.log.AppLogger;

final class BaseChatBlockPolicy<T> implements ChatBlockPolicy<T> {
    long lastChecked = 0;

    final long expiryMillis;

    private final ChatBlockCondition<T> chatBlockCondition;

    public BaseChatBlockPolicy(ChatBlockCondition<T> chatBlockCondition) {
        super();
        this.chatBlockCondition = chatBlockCondition;
        this.expiryMillis = 30000L;
    }

    //region public methods
    @Override
    public boolean shouldBlock(T t) {
        // Stamped before the null check, so even a policy with no condition counts as recently
        // used.
        lastChecked = System.currentTimeMillis();

        if (chatBlockCondition == null) {
            AppLogger.log("BaseChatBlockPolicy", "blockChat chatBlockCondition == null!!!");
            return false;
        }

        return chatBlockCondition.matches(t);
    }
    //endregion
}
