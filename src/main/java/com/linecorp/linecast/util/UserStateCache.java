package com.linecorp.linecast.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * State of other users as the signed-in user last saw it (whether they are followed), keyed by
 * user or channel id. LoginHelper resets it whenever the signed-in user changes.
 */
public final class UserStateCache {
    private static final UserStateCache instance = new UserStateCache();

    final Map<String, Boolean> followStates = Collections.synchronizedMap(new HashMap<String, Boolean>());

    private UserStateCache() {
    }

    public static UserStateCache getInstance() {
        return instance;
    }

    public static void reset() {
        instance.followStates.clear();
    }

    public void putFollowState(String id, boolean following) {
        followStates.put(id, following);
    }
}
