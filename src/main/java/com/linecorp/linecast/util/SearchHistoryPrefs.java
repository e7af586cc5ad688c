package com.linecorp.linecast.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's search keywords, newest first, under the names the search history screen calls; the
 * storage is {@link SearchHistoryStore}'s.
 */
public final class SearchHistoryPrefs {

    private SearchHistoryPrefs() {
    }

    public static boolean isAutoSaveEnabled(Context context) {
        return SearchHistoryStore.isAutoSaveEnabled(context);
    }

    public static void clearSearchHistory(Context context) {
        saveSearchHistory(new ArrayList<String>(), context);
    }

    public static List<String> getSearchHistory(Context context) {
        List<String> history = SearchHistoryStore.loadSearchHistory(context);
        return history != null ? history : new ArrayList<String>();
    }

    public static void saveSearchHistory(List<String> keywords, Context context) {
        SearchHistoryStore.saveSearchHistory(context, new ArrayList<>(keywords));
    }

    /** Moves the keyword to the top (adding it when new), when auto-save is on. */
    public static void addSearchHistory(String keyword, Context context) {
        if (keyword == null || keyword.trim().isEmpty() || !isAutoSaveEnabled(context)) {
            return;
        }
        List<String> history = getSearchHistory(context);
        history.remove(keyword);
        history.add(0, keyword);
        saveSearchHistory(history, context);
    }
}
