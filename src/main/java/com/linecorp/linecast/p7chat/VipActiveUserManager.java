/*
 * Tracks which VIP users are present, keyed by hashed id, starting from an initial list and
 * updated by join and leave events. In live mode only the current set is kept. In archive mode
 * each update also records its time and a full snapshot of the users present after it.
 * findVipUsersViaTime can then binary-search the times for the snapshot in force at any moment,
 * and getVipUserCount counts that same result.
 */
package com.linecorp.linecast.p7chat;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.ActivityType;
import com.linecorp.linecast.p7chat.model.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Manager to handle(store & find) vip active user
 * in archive mode a snapshot of the users is kept for every update time, so finding the vip users
 * for a time is a binary search, but it takes more memory for it(O(N))
 */
public final class VipActiveUserManager {
    private static final String TAG = "VIPActiveUserManager";

    private boolean loaded = false;
    private final boolean archiveMode;
    private ArrayList<Long> times = new ArrayList<>();
    private LongSparseArray<ArrayList<User>> usersByTime = new LongSparseArray<>();
    /**
     * Insertion order is kept, so lists come out in the order users first joined. Re-adding an id
     * keeps its old position.
     */
    private LinkedHashMap<String, User> usersByHashedId = new LinkedHashMap<>();

    public VipActiveUserManager(boolean archiveMode) {
        this.archiveMode = archiveMode;

        if (archiveMode) {
            times = new ArrayList<>();
            usersByTime = new LongSparseArray<>();
        }
    }

    public final void init(List<User> users) {
        Logger.debug(TAG, "init archived " + archiveMode + " users " + users);

        // Archive history is cleared too, and the initial users get no snapshot, so archive
        // lookups see them only from the first update on.
        usersByHashedId.clear();
        usersByTime.clear();
        times.clear();

        if (users == null || users.isEmpty()) {
            return;
        }

        for (User user : users) {
            usersByHashedId.put(user.getHashedId(), user);
        }
    }

    public final int getVipUserCount(long time) {
        Logger.debug(TAG, "getVipUserCount time " + time);

        if (archiveMode) {
            List<User> users = findVipUsersViaTime(time);

            if (users != null) {
                return users.size();
            } else {
                return 0;
            }
        }

        return usersByHashedId.size();
    }

    public final void updateUser(User user, ActivityType activityType, long time) {
        if (user == null || activityType == null) {
            return;
        }

        Logger.debug(TAG, "update user " + user);
        Logger.debug(TAG, "update activityType " + activityType);
        Logger.debug(TAG, "update time " + (time / 60) + " : " + (time % 60));

        String userHashId = user.getHashedId();

        if (TextUtils.isEmpty(userHashId)) {
            return;
        }

        // Any activity other than JOIN counts as leaving.
        if (activityType == ActivityType.JOIN) {
            usersByHashedId.put(userHashId, user);
        } else {
            usersByHashedId.remove(userHashId);
        }

        if (archiveMode) {
            // binarySearch needs times in ascending order, so updates must arrive with
            // non-decreasing times. A repeated time adds a second entry, but the map keeps only
            // the newest snapshot for it.
            times.add(time);

            ArrayList<User> userList = new ArrayList<>(usersByHashedId.size());

            for (String id : usersByHashedId.keySet()) {
                userList.add(usersByHashedId.get(id));
            }

            usersByTime.put(time, userList);
        }
    }

    public final ArrayList<User> findVipUsersViaTime(long time) {
        Logger.debug(TAG, "findVipUsersViaTime ------------- " + (time / 60) + " : " + (time % 60));

        if (archiveMode) {
            int idx = Collections.binarySearch(times, time);

            // A miss returns -(insertion point) - 1, and -1 means the time is before every entry,
            // which yields an empty list. With times 10, 20, 30, searching 25 gives -3, and -(-3)
            // - 2 = 1 picks 20. Searching 40 gives -4, which picks 30.
            if (idx < 0) {
                if (idx != -1) {
                    // index of the closest earlier time
                    idx = -idx - 2;

                    if (idx >= 0 && idx < times.size()) {
                        Logger.debug(TAG, "findVipUsersViaTime previous time " + times.get(idx));
                        return usersByTime.get(times.get(idx));
                    }
                }

                return new ArrayList<>(2);
            } else {
                // An exact hit returns the stored snapshot itself, not a copy.
                return usersByTime.get(time);
            }
        } else {
            // Outside archive mode the time is ignored and a new list of the current users is
            // built.
            ArrayList<User> userList = new ArrayList<>(usersByHashedId.size());

            for (String userId : usersByHashedId.keySet()) {
                userList.add(usersByHashedId.get(userId));
            }

            return userList;
        }
    }
}
