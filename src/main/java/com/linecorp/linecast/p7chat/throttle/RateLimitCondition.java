package com.linecorp.linecast.p7chat.throttle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A class that determines whether a user posted maxMessages comments within windowMillis.
 *
 * when calling this with String parameter, posted timestamp is enqueued to local key-queue map
 * once the queue is full, determine if the oldest comment of that key is in the window range (30 sec)
 */
/* package */ final class RateLimitCondition implements ChatBlockCondition {

    private final int maxMessages;
    private final long windowMillis;

    // we hold queues & last seen for individual key, not all (global)
    private final HashMap<String, Queue<Long>> queuesByKey = new HashMap<>();
    private final HashMap<String, Long> lastSeenByKey = new HashMap<>();

    public RateLimitCondition() {
        this.maxMessages = 3;
        this.windowMillis = 30 * 1000;
    }

    @Override
    public boolean shouldBlock(Object object) {
        // The object must be a String, otherwise this cast throws.
        String key = (String) object;
        Long now = System.currentTimeMillis();

        lastSeenByKey.put(key, now);

        // discard state for keys that haven't been seen recently.
        Iterator<String> iterator = lastSeenByKey.keySet().iterator();

        // Every call sweeps all keys and drops those idle longer than windowMillis, so memory
        // tracks only recent keys.
        if (iterator != null) {
            while (iterator.hasNext()) {
                String recentKey = iterator.next();
                long age = now - lastSeenByKey.get(recentKey);

                if (age > windowMillis) {
                    iterator.remove();
                    queuesByKey.remove(recentKey);
                }
            }
        }

        Queue<Long> queue = queuesByKey.get(key);

        // create a queue for a new key
        if (queue == null) {
            queue = new LinkedList<>();
            queuesByKey.put(key, queue);
        }

        queue.offer(now);

        // Only the last maxMessages timestamps are kept.
        while (queue.size() > maxMessages) {
            queue.poll();
        }

        // Blocks when the oldest of the last 3 posts is at most 30 s old. Example: posts at 0, 10
        // and 30 s block the third; a third post at 31 s is allowed.
        return queue.size() >= maxMessages && now - queue.peek() <= windowMillis;
    }
}
