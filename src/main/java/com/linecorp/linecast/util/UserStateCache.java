package com.linecorp.linecast.util;

import com.linecorp.linecast.LineCastApp;

/**
 * State of other users as the signed-in user last saw it (whether they are followed), keyed by
 * user or channel id: another name for the app's data store (LineCastApp.getDataStore()), which
 * FollowCheckBox and FollowButtonController read. LoginHelper resets it whenever the signed-in
 * user changes.
 */
public final class UserStateCache {
    private static final UserStateCache instance = new UserStateCache();

    private UserStateCache() {
    }

    public static UserStateCache getInstance() {
        return instance;
    }

    public static void reset() {
        LineCastApp.getDataStore().flags.clear();
    }

    public void putFollowState(String id, boolean following) {
        LineCastApp.getDataStore().setFlag(id, following);
    }
}
