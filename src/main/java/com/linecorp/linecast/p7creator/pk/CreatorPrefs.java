/*
 * Wraps the app's default SharedPreferences in a lazily created singleton that reads and writes
 * creator settings. Battery mode is stored as a boolean. The save setting, categories, recent
 * invites and the PK matching condition are stored as JSON strings through Gson. Each accessor is
 * synchronized on the instance, and writes use apply, which persists in the background. Readers
 * parse an empty string when a key was never written, so Gson returns null instead of a default
 * object.
 */
package com.linecorp.linecast.p7creator.pk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.PKProp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.RecorderState;
import com.linecorp.linecast.p7creator.RecordingEffectSettings;
import com.linecorp.linecast.p7creator.common.StreamQuality;
import com.linecorp.linecast.p7creator.common.StreamQualityDeserializer;

import java.util.ArrayList;
import java.util.List;

public final class CreatorPrefs {

    /**
     * Built from the first context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static CreatorPrefs instance;

    private SharedPreferences prefs = null;

    private CreatorPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static CreatorPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CreatorPrefs(context);
        }
        return instance;
    }

    private static int retryCount = 0;

    private static long cachedTimestamp = -1;

    public static long getCachedTimestamp() {
        return cachedTimestamp;
    }

    public final synchronized boolean isBatteryEnabled() {
        // Defaults to false until setBatteryEnabled is called.
        return prefs.getBoolean("Key.Id.Battery", false);
    }

    public final synchronized void setBatteryEnabled(boolean enabled) {
        prefs.edit().putBoolean("Key.Id.Battery", enabled).apply();
    }

    public final synchronized RecorderState getSaveSetting() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registers the custom StreamQuality deserializer so that field can be parsed from the
        // stored JSON.
        gsonBuilder.registerTypeAdapter(StreamQuality.class, new StreamQualityDeserializer());
        String ret = prefs.getString("Key.SaveSetting_", "");
        RecorderState data;
        // Any parse failure falls back to parsing an empty string, so the method returns null both
        // when nothing is stored and when the stored JSON is unreadable.
        try {
            data = gsonBuilder.create().fromJson(ret, RecorderState.class);
        } catch (Exception e) {
            data = gsonBuilder.create().fromJson("", RecorderState.class);
        }

        return data;
    }

    public final synchronized void setSaveSetting(RecordingEffectSettings data) {
        SharedPreferences.Editor editor = prefs.edit();

        // Written with a plain Gson instance, without the StreamQuality adapter the reader
        // registers.
        String ret = new Gson().toJson(data, RecordingEffectSettings.class);

        editor.putString("Key.SaveSetting_", ret);
        editor.apply();
    }

    public final synchronized List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();

        String ret = prefs.getString("Key.Categories", "");
        // Returns null when no categories were ever stored, and malformed JSON throws to the
        // caller.
        categories = new Gson().fromJson(ret, new TypeToken<List<Category>>() {
        }.getType());

        return categories;
    }

    public final synchronized void setCategories(List<Category> categories) {
        SharedPreferences.Editor editor = prefs.edit();
        String ret = new Gson().toJson(categories, List.class);
        editor.putString("Key.Categories", ret);
        editor.apply();
    }

    public final synchronized void setRecentInvites(List<String> list) {
        // A null or empty list is logged and ignored, so this method cannot clear the stored
        // invites.
        if (list == null || list.size() == 0) {
            Logger.logError("appendInviteList list == null || list.size() == 0！！！");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        String ret = new Gson().toJson(list, ArrayList.class);

        editor.putString("Key.RecentInvite", ret);
        editor.apply();
    }

    public final synchronized List<String> getRecentInvites() {
        List<String> ret;
        String str = prefs.getString("Key.RecentInvite", "");

        // Null when nothing is stored; parse errors propagate, and RecentInviteManager catches
        // them.
        ret = new Gson().fromJson(str, new TypeToken<ArrayList<String>>() {
        }.getType());

        return ret;
    }

    public final synchronized PKProp getPkMatchingCondition() {
        String ret = prefs.getString("Key.PKMatchingCondition", "");
        // Null until a condition has been saved.
        PKProp data = new Gson().fromJson(ret, new TypeToken<PKProp>() {
        }.getType());

        return data;
    }

    public final synchronized void setPkMatchingCondition(PKProp prop) {
        SharedPreferences.Editor editor = prefs.edit();
        String ret = new Gson().toJson(prop, PKProp.class);
        editor.putString("Key.PKMatchingCondition", ret);
        editor.apply();
    }
}
