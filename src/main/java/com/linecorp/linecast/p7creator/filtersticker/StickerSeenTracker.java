/*
 * Decides which stickers count as new by keeping two string sets of sticker ids in a private
 * SharedPreferences file: the ids present on first launch and the ids the user has seen.
 * markFirstLaunch records the first snapshot and markSeen adds to the seen set. getUnseenIds
 * returns the ids found in neither set, so a sticker is new only if it arrived after the snapshot
 * and has not been marked.
 */
package com.linecorp.linecast.p7creator.filtersticker;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.yuki.camera.effect.android.model.StickerInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper for sticker isSeen tracking based on SharedPreference
 */
public final class StickerSeenTracker {
    static StickerSeenTracker instance;
    public SharedPreferences prefs;

    StickerSeenTracker(Context context) {
        prefs = context.getSharedPreferences("sticker_manager", Context.MODE_PRIVATE);
    }


    /**
     * @param stickers cached sticker list
     */
    public final void markFirstLaunch(List<StickerInfo> stickers) {
        // Copied into a new HashSet because the set returned by getStringSet must not be modified
        // in place.
        Set<String> firstLaunchIds = new HashSet<>(prefs.getStringSet("first_launch_ids", new HashSet<>()));

        // Only the first non-empty snapshot sticks. An empty sticker list writes an empty set,
        // which leaves the next call free to record.
        if (firstLaunchIds.isEmpty()) {
            for (StickerInfo sticker : stickers) {
                firstLaunchIds.add(String.valueOf(sticker.stickerId));
            }

            prefs.edit().putStringSet("first_launch_ids", firstLaunchIds).apply();
        }
    }

    /**
     * @param stickers cached sticker list
     * @return isNew stickers that never seen both on first launch and user.
     */
    public final List<Integer> getUnseenIds(List<StickerInfo> stickers) {
        Set<String> firstLaunchIds = prefs.getStringSet("first_launch_ids", new HashSet<>());
        Set<String> userSeenIds = prefs.getStringSet("user_seen_ids", new HashSet<>());

        List<Integer> isNewList = new ArrayList<>();

        for (StickerInfo sticker : stickers) {
            String id = String.valueOf(sticker.stickerId);

            // For example, first-launch ids {1,2}, seen ids {3} and stickers 1, 3, 4 give [4].
            if (!firstLaunchIds.contains(id) && !userSeenIds.contains(id)) {
                isNewList.add(sticker.stickerId);
            }
        }

        return isNewList;
    }

    /**
     * @param ids seen sticker ids
     */
    public final void markSeen(List<Integer> ids) {
        Set<String> userSeenIds = new HashSet<>(prefs.getStringSet("user_seen_ids", new HashSet<>()));

        for (int id : ids) {
            userSeenIds.add(String.valueOf(id));
        }

        prefs.edit().putStringSet("user_seen_ids", userSeenIds).apply();
    }
}
