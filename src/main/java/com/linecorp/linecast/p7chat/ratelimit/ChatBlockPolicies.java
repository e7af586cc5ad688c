/*
 * Hands out frequency-based block policies: a fresh, uncached one with a threshold of four, or a
 * per-stream one with a threshold of three kept in a static map. Each getPolicy call first evicts
 * cached policies that have been idle longer than their expiry. A stream that stays quiet for over
 * 30 seconds therefore gets a new policy with empty history.
 */
package com.linecorp.linecast.p7chat.ratelimit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ChatBlockPolicies {
    /**
     * Policy cache.
     */
    private static final HashMap<String, BaseChatBlockPolicy<String>> policyCache = new HashMap<>();

    public static final ChatBlockPolicy<String> createDefaultPolicy() {
        return new BaseChatBlockPolicy<>(new FrequencyChatBlockCondition(4));
    }

    public static final ChatBlockPolicy<String> getPolicy(String streamId) {
        clearExpiredPoliciesFromCache();

        BaseChatBlockPolicy<String> policy = policyCache.get(streamId);
        if (policy != null) {
            return policy;
        }
        policy = new BaseChatBlockPolicy<>(new FrequencyChatBlockCondition(3));
        policyCache.put(streamId, policy);

        return policy;
    }

    public static final void clearPolicies() {
        policyCache.clear();
    }

    private static void clearExpiredPoliciesFromCache() {
        if (policyCache == null || policyCache.size() <= 0 ) {
            return;
        }

        Set<String> policyKeys = policyCache.keySet();
        Iterator<String> iterator = policyKeys.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                String k = iterator.next();
                BaseChatBlockPolicy<String> v = policyCache.get(k);
                // A policy never passed to shouldBlock keeps lastChecked at 0 and is never
                // evicted. Example: last checked at 10,000 ms and seen here at 40,001 ms gives an
                // idle time of 30,001 > 30,000, so it is removed.
                if (v != null && v.lastChecked != 0l
                        && System.currentTimeMillis() - v.lastChecked > v.expiryMillis) {
                    iterator.remove();
                }
            }
        }
    }
}
