/*
 * Singleton holding the SharedPreferences, the executor and the key-to-setting map that the
 * setting classes use. Reads go straight to SharedPreferences, while putInt2 hands each write to
 * the executor, so a read right after a write may still see the old value.
 */
package com.linecorp.linecast.config;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Contains all settings stored in global SharedPreferences. Call {@link #register(PrefItem)} to add new settings.
 */
public final class PrefStore {
    public SharedPreferences preferences;
    public Executor executor;  // 설정을 비동기로 저장하기 위해 사용
    public HashMap<String, PrefItem> entries;

    /**
     * The constructor sets no fields, so preferences, executor and entries must be assigned before
     * any setting is constructed or read.
     */
    private static PrefStore instance = new PrefStore();

    public static PrefStore getInstance() {
        return instance;
    }

    private PrefStore() {
    }

    public final synchronized void register(@NonNull PrefItem item) {
        entries.put(item.getKey(), item);
    }

    public final int getInt(@NonNull String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public final void putInt2(@NonNull final String key, final int value) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                preferences.edit().putInt(key, value).apply();
            }
        });
    }
}
