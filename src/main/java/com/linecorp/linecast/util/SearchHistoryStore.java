/*
 * Keeps search queries and an auto-save flag in a private SharedPreferences file named
 * SEARCH_HISTORY_PREFERENCE_NAME. Query lists are stored as JSON arrays under a key built from the
 * session's current user id. Each user id therefore has its own list, and save and load must run
 * under the same session user.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.linecorp.linecast.LineCastApp;

import java.util.ArrayList;
import java.util.Locale;

public final class SearchHistoryStore {
    private static final String SEARCH_HISTORY_PREFERENCE_NAME = "SEARCH_HISTORY_PREFERENCE_NAME";
    private static final String SEARCH_HISTORY_QUERIES_KEY = "SEARCH_HISTORY_QUERIES_KEY ";
    private static final String SEARCH_HISTORY_AUTO_SAVE = "SEARCH_HISTORY_AUTO_SAVE";

    /**
     * Filled with the user id in the English locale, so user 42 gives LOGIN_USER_FORMAT_42.
     */
    private static final String LOGIN_USER_FORMAT_AND_SEARCH_QUERIES = "LOGIN_USER_FORMAT_%s";

    /**
     * Writes an empty JSON array under SEARCH_HISTORY_QUERIES_KEY.
     */
    public static void clearSearchHistory(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(SEARCH_HISTORY_QUERIES_KEY, "[]").apply();
    }

    /**
     * Auto-save counts as on until setAutoSave has stored a value.
     */
    public static boolean isAutoSaveEnabled(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SEARCH_HISTORY_AUTO_SAVE, true);
    }

    public static void setAutoSave(Context context, boolean enabled) {
        SharedPreferences preferences =
                context.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(SEARCH_HISTORY_AUTO_SAVE, enabled).apply();
    }

    /**
     * Replaces the whole stored list for the current user with searchQueries instead of merging it
     * with earlier history.
     */
    public static void saveSearchHistory(Context context, ArrayList<String> searchQueries) {
        String userId = LineCastApp.getSession().getUserId();
        String historyListToJson = new Gson().toJson(searchQueries, new StringListTypeToken().getType());

        SharedPreferences preferences =
                context.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String loginKey = String.format(Locale.ENGLISH, LOGIN_USER_FORMAT_AND_SEARCH_QUERIES, userId);
        preferences.edit().putString(loginKey, historyListToJson).apply();
    }

    public static ArrayList<String> loadSearchHistory(Context context) {
        String userId = LineCastApp.getSession().getUserId();
        SharedPreferences preferences =
                context.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String loginKey = String.format(Locale.ENGLISH, LOGIN_USER_FORMAT_AND_SEARCH_QUERIES, userId);
        // A user with no saved list reads "[]", which parses to an empty list.
        String history = preferences.getString(loginKey, "[]");

        ArrayList<String> historyList = new ArrayList<>();
        try {
            // On a parse exception the error is printed and the empty list created above is
            // returned instead.
            historyList = new Gson().fromJson(history, new SearchHistoryTypeToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return historyList;
    }
}
