package com.linecorp.linecast.p7chat.throttle;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A factory that enables rate limiting while chat sending by key
 */
public final class MessageQueueFactory {
    private static final HashMap<String, BaseChatBlockPolicy<String>> queues = new HashMap<>();

    /**
     * clear all the queues that are created before
     */
    public static final void clear() {
        queues.clear();
    }

    /**
     * get a queue for the specific key
     */
    public static final MessageQueue<String> getQueue(String key) {
        /* delete queues that have not been used for longer than their windowMillis */
        if (queues != null && queues.size() > 0) {
            Iterator<String> iterator = queues.keySet().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String recentKey = iterator.next();

                    BaseChatBlockPolicy<String> tempQueue = queues.get(recentKey);

                    boolean needDelete = false;
                    if (tempQueue != null) {
                        if (tempQueue.lastCheckTime != 0 && System.currentTimeMillis() - tempQueue.lastCheckTime > tempQueue.windowMillis) {
                            needDelete = true;
                        }
                    }

                    if (needDelete) {
                        iterator.remove();
                    }
                }
            }
        }

        BaseChatBlockPolicy<String> queue = queues.get(key);

        // create a queue for a new key
        if (queue == null) {
            // Each key gets its own policy and its own RateLimitCondition, so different keys never
            // share counts.
            queue = new BaseChatBlockPolicy<>(new RateLimitCondition());

            queues.put(key, queue);
        }

        return queue;
    }
}
