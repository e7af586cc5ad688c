/*
 * Stores three sets of sticker ids as strings in the "sticker_manager" preferences: ids seeded at
 * first launch, ids the user has seen, and ids the user has used. StickerListFragment creates the
 * shared instance held in the static field and reads first_launch_ids and used_ids to decide the
 * new badge. Each writer copies the stored set before adding to it and saves with apply, which
 * writes to disk in the background while later reads see the new values.
 */
package com.linecorp.linecast.p7creator.filtersticker;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.yuki.camera.effect.android.model.StickerItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StickerManager {

    /**
     * Created and assigned by StickerListFragment.onCreateView; package-visible and not
     * synchronized.
     */
    static StickerManager instance;

    SharedPreferences preferences;

    StickerManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("sticker_manager", 0);
    }

    public void seedFirstLaunchIds(List<StickerItem> items) {
        // copy: the set returned by getStringSet must not be modified
        Set<String> firstLaunchIds = new HashSet<String>(preferences.getStringSet("first_launch_ids", new HashSet<String>()));
        // Seeding happens only once: once the set is non-empty, later calls return here. An empty
        // list writes an empty set, so a later call can still seed.
        if (!firstLaunchIds.isEmpty()) {
            return;
        }
        for (StickerItem item : items) {
            firstLaunchIds.add(String.valueOf(item.stickerId));
        }
        preferences.edit().putStringSet("first_launch_ids", firstLaunchIds).apply();
    }

    /**
     * Returns, in the order of the given items, each id found in neither the first-launch set nor
     * the seen set; duplicates in the input stay duplicated.
     */
    public List<Integer> getUnseenIds(List<StickerItem> items) {
        // Only read here, so the stored set is used without copying.
        Set<String> firstLaunchIds = preferences.getStringSet("first_launch_ids", new HashSet<String>());
        Set<String> userSeenIds = preferences.getStringSet("user_seen_ids", new HashSet<String>());
        List<Integer> ids = new ArrayList<Integer>();
        for (StickerItem item : items) {
            String stiId = String.valueOf(item.stickerId);
            if (firstLaunchIds.contains(stiId) || userSeenIds.contains(stiId)) {
                continue;
            }
            ids.add(item.stickerId);
        }
        return ids;
    }

    public void markUserSeen(List<Integer> ids) {
        // Adds to the stored set, so ids already seen are kept and repeats collapse.
        Set<String> userSeenIds = new HashSet<String>(preferences.getStringSet("user_seen_ids", new HashSet<String>()));
        for (Integer stickerId : ids) {
            userSeenIds.add(String.valueOf(stickerId));
        }
        preferences.edit().putStringSet("user_seen_ids", userSeenIds).apply();
    }

    public void markUsed(int stickerId) {
        // Same copy-add-save pattern as markUserSeen, for one id.
        Set<String> usedIds = new HashSet<String>(preferences.getStringSet("used_ids", new HashSet<String>()));
        usedIds.add(String.valueOf(stickerId));
        preferences.edit().putStringSet("used_ids", usedIds).apply();
    }
}
