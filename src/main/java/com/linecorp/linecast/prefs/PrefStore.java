/*
 * Wraps one SharedPreferences instance as a process-wide singleton. Reads go straight to it, while
 * each put is handed to an executor that then applies the edit. The instance is created empty, so
 * its public pref, items and executor fields must be assigned before use. PrefItem constructors
 * call register to add themselves to items.
 */
package com.linecorp.linecast.prefs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.Executor;

public final class PrefStore {
    private static PrefStore instance = new PrefStore();

    public SharedPreferences pref;

    public static PrefStore getInstance() {
        return instance;
    }

    public HashMap<String, PrefItem> items;

    public Executor executor;

    private PrefStore() {
    }

    public final synchronized void register(@NonNull PrefItem item) {
        // A later item with the same key replaces the earlier one.
        items.put(item.getKey(), item);
    }

    public final int getInt(@NonNull String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    /**
     * Returns before anything is written, so a getInt right after may still return the old stored
     * value. The caches in the Pref classes cover that gap.
     */
    public final void putInt(@NonNull final String key, final int newValue) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                pref.edit().putInt(key, newValue).apply();
            }
        });
    }

    public final long getLong(@NonNull String key, long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    public final void putLong(@NonNull final String key, final long newValue) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                pref.edit().putLong(key, newValue).apply();
            }
        });
    }

    public final String getString(@NonNull String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public final void putString(@NonNull final String key, final String newValue) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                pref.edit().putString(key, newValue).apply();
            }
        });
    }
}
