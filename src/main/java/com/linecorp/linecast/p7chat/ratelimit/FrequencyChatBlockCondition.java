/*
 * Per-key sliding-window rate limiter: matches returns true once a key's latest maxCount calls,
 * the current one included, all fall within 30 seconds. On every call, keys not seen for longer
 * than the window are dropped from both maps, so only recently active keys are held.
 */
package com.linecorp.linecast.p7chat.ratelimit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

final class FrequencyChatBlockCondition implements ChatBlockCondition<String> {
    private final int maxCount;
    private final long windowMillis;
    private final HashMap<String, Queue<Long>> timestampsByKey = new HashMap<>();
    private final HashMap<String, Long> lastSeenByKey = new HashMap<>();

    public FrequencyChatBlockCondition(int maxCount) {
        this.maxCount = maxCount;
        this.windowMillis = 30000L;
    }

    @Override
    public boolean matches(String key) {
        final long currentTimeMillis = System.currentTimeMillis();

        // Update the last seen time.
        lastSeenByKey.put(key, currentTimeMillis);

        // Clear stale entries.
        Iterator<String> keys = lastSeenByKey.keySet().iterator();
        if (keys != null) {
            while (keys.hasNext()) {
                String lruKey = keys.next();
                long lastSeenTimeMillis = lastSeenByKey.get(lruKey);
                // The key stamped at the top of this call has age 0, so it is never removed here.
                if (currentTimeMillis - lastSeenTimeMillis > windowMillis) {
                    keys.remove();
                    timestampsByKey.remove(lruKey);
                }
            }
        }

        Queue<Long> timestamps = timestampsByKey.get(key);
        if (timestamps == null) {
            timestamps = new LinkedList<>();
            timestampsByKey.put(key, timestamps);
        }

        // Record the current time and keep only the latest maxCount timestamps.
        timestamps.offer(currentTimeMillis);
        while (timestamps.size() > maxCount) {
            timestamps.poll();
        }

        // With maxCount 3, calls at 0, 10,000 and 20,000 ms leave three stamps and 20,000 ≤
        // 30,000, so the third call matches; a fourth call at 40,000 keeps 10,000 to 40,000,
        // exactly 30,000 apart, and still matches.
        return timestamps.size() >= maxCount &&
                currentTimeMillis - timestamps.peek() <= windowMillis;
    }
}
