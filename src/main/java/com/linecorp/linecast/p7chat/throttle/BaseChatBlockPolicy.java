package com.linecorp.linecast.p7chat.throttle;

import com.linecorp.linecast.logging.Logger;

/**
 * Blocks a chat if the specific condition (boolean ChatBlockCondition.shouldBlock(item)) returns true.
 * The time of the last check is kept so that the policy can be discarded once it has not been
 * used for windowMillis.
 * <br><br>
 * chat messages are blocked after the 3rd message is sent within 30 sec using RateLimitCondition
 */
/* package */ final class BaseChatBlockPolicy<T> implements MessageQueue<T> {
    private static final String TAG = "BaseChatBlockPolicy";

    private final ChatBlockCondition<T> condition;
    /**
     * Read by MessageQueueFactory to decide when this policy has gone unused long enough to drop.
     */
    final long windowMillis;

    long lastCheckTime = 0;

    public BaseChatBlockPolicy(ChatBlockCondition<T> condition) {
        this.condition = condition;
        this.windowMillis = 30 * 1000;
    }

    @Override
    public boolean shouldBlock(T item) {
        // Stamped before the null check so even a policy without a condition counts as in use.
        lastCheckTime = System.currentTimeMillis();

        if (null == condition) {
            Logger.debug(TAG, "blockChat chatBlockCondition == null!!!");
            return false;
        }

        if (condition.shouldBlock(item)) {
            return true;
        }

        return false;
    }
}
