/*
 * Keeps a most-recent-first list of invited streamer ids in CreatorPrefs. Every read and every
 * append passes through filterInvites, which drops blocked streamers and duplicates and caps the
 * list at 100. appendInvites reads the current list, puts the new ids in front, filters and writes
 * the result back. Because duplicates are removed after the earliest copy, a re-invited id moves
 * to the front.
 */
package com.linecorp.linecast.p7creator.pk;

import android.content.Context;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class RecentInviteManager {

    /**
     * Upper bound on stored ids; the oldest entries beyond it are cut off.
     */
    private static final int MAX_SIZE = 100;
    private static final String TAG = "RecentInvitedManager";

    public static void appendInvites(Context context, List<String> list) {
        if (context == null) {
            Logger.logWithTag(TAG, "appendInviteList context == null");
            return;
        }

        if (list == null || list.size() <= 0) {
            Logger.logWithTag(TAG, "appendInviteList list == null || list.size() <= 0");
            return;
        }

        List<String> oldList;
        // Already filtered; it may be an immutable empty list, which is why an empty result is
        // swapped for a new ArrayList before adding.
        oldList = (List<String>) getRecentInvites(context);

        if (oldList == null || oldList.size() == 0) {
            Logger.logWithTag(TAG, "appendInviteList oldList == null || oldList.size() == 0");
            oldList = new ArrayList<>();
        }

        // Prepending keeps newest first: old [a, b] plus new [b, c] gives [b, c, a, b], and
        // filtering leaves [b, c, a].
        oldList.addAll(0, list);

        List<String> ret = filterInvites(oldList);

        CreatorPrefs.getInstance(context).setRecentInvites(ret);
    }

    /**
     * Never returns null; a missing context, a failed read or no stored data all give an empty
     * list.
     */
    public static List<String> getRecentInvites(Context context) {
        if (context == null) {
            Logger.logWithTag(TAG, "getRecentInvitedList context == null");
            return Collections.emptyList();
        }

        List<String> ret = null;
        try {
            ret = CreatorPrefs.getInstance(context).getRecentInvites();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret == null) {
            Logger.logWithTag(TAG, "getRecentInvitedList ret == null");
            return Collections.emptyList();
        }

        return filterInvites(ret);
    }

    /**
     * Removes entries from the given list in place through its iterator, so the list must be
     * modifiable; the first copy of each id is kept.
     */
    private static List<String> filterInvites(List<String> list) {
        if (list == null || list.size() == 0) {
            Logger.logWithTag(TAG, "filterList ret == null");
            return Collections.emptyList();
        }

        Set<String> exitSet = new HashSet<>();
        Iterator iterator = list.iterator();
        while (iterator != null && iterator.hasNext()) {
            String streamId = (String) iterator.next();
            if (ViewerBlockListManager.getInstance().isBlocked(streamId)) {
                Logger.logWithTag(TAG, "filterList blocked streamer:" + streamId);
                iterator.remove();
            } else if (exitSet.contains(streamId)) {
                Logger.logWithTag(TAG, "filterList duplicate streamer:" + streamId);
                iterator.remove();
            } else {
                exitSet.add(streamId);
            }
        }

        if (list.size() > MAX_SIZE) {
            try {
                // Keeps the first 100, which are the newest, as a view of the filtered list.
                list = list.subList(0, MAX_SIZE);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                list = Collections.emptyList();
            }
        }

        return list;
    }
}
