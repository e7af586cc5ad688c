/*
 * Persists app settings and account state in the default SharedPreferences, encrypting the API
 * token, refresh token and user id with a com.facebook.crypto Crypto and storing them as Base64
 * strings. The token, refresh-time and user-id getters load lazily into instance fields. Their
 * setters update the field and the stored value together, so clearAll must reset both. Lists and
 * sets such as blocked users, unread notifications and shown in-app-update versions are stored as
 * JSON strings. Many other members are single-key reads and writes with fixed defaults.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.settings.DownloadMode;
import com.linecorp.linecast.ui.setting.SettingsFragment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppPreferences {
    private final Context context;
    /**
     * In-memory copies of stored values. Null, or 0 for refreshTokenTime, means not loaded yet,
     * and the getters use that to decide whether to read preferences.
     */
    private String apiToken;
    private String refreshToken;
    private long refreshTokenTime;
    String userId;
    /**
     * Held only in memory; no method here reads or writes them to preferences.
     */
    public String cachedText;
    public String googleAdvertisingId;
    /**
     * Mirror of the stored shown-versions set. It starts empty on each instance and is replaced
     * only by shouldShowInAppUpdate.
     */
    private HashSet<Integer> shownInAppUpdateVersions = new HashSet<>();

    public final SharedPreferences preferences;
    /**
     * Encrypts and decrypts the values handled by putSecureString and getSecureString; its key
     * chain is backed by shared preferences.
     */
    private final Crypto crypto;

    public AppPreferences(Context applicationContext) {
        this.context = applicationContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        crypto = new Crypto(
                new com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain(applicationContext),
                new com.facebook.crypto.util.SystemNativeCryptoLibrary()
        );
    }

    public synchronized String getApiToken() {
        // Reads and decrypts the preference only while the cache is null, that is after
        // construction, after clearAll, or while no token is stored; otherwise the cached value is
        // returned.
        if (apiToken == null) {
            apiToken = getSecureString("key.ApiToken", null);
        }
        return apiToken;
    }

    public synchronized void setApiToken(String apiToken) {
        // Updates the cache and the encrypted entry together; passing null stores a null entry, so
        // the next getApiToken returns null.
        this.apiToken = apiToken;
        putSecureString("key.ApiToken", apiToken);
    }

    public void setApiTokenExpireTime(long apiTokenExpireTime) {
        // Written unencrypted and not cached in a field.
        preferences.edit().putLong("key.ApiTokenExpireTime", apiTokenExpireTime).apply();
    }

    public synchronized String getRefreshToken() {
        if (refreshToken == null) {
            refreshToken = getSecureString("key.RefreshToken", null);
        }
        return refreshToken;
    }

    public synchronized void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        putSecureString("key.RefreshToken", refreshToken);
    }

    public synchronized long getRefreshTokenTime() {
        // Zero doubles as the not-loaded marker, so a stored 0 is re-read from preferences on
        // every call.
        if (refreshTokenTime == 0) {
            refreshTokenTime = preferences.getLong("key.LastTimeOfRefreshToken", 0);
        }
        return refreshTokenTime;
    }

    public synchronized void setRefreshTokenTime(long refreshTokenTime) {
        this.refreshTokenTime = refreshTokenTime;
        preferences.edit().putLong("key.LastTimeOfRefreshToken", refreshTokenTime).apply();
    }

    public String getUserId() {
        if (userId == null) {
            // Defaults to the empty string, also on a decrypt failure, so after the first call the
            // cache is non-null and the preference is not read again until clearAll resets it.
            userId = getSecureString("key.UserId", "");
        }
        return userId;
    }

    public void setSignUpUserId(String userId) {
        // Written in plain text under its own key. getUserId reads the encrypted key.UserId entry
        // instead, so this value does not change it.
        preferences.edit().putString("key.SignUpUserId", userId).apply();
    }

    public int getSignUpAvailableAge() {
        return preferences.getInt("key.SignUpAvailableAge", 0);
    }

    public HashMap<String, Integer> getSignUpRegionAvailableAge() {
        // An unset entry reads as the empty string, which Gson parses to null, leaving the empty
        // map to be returned.
        String regionAvailableAgeJson = preferences.getString("key.SignUpRegionAvailableAge", "");
        HashMap<String, Integer> regionAvailableAge = new HashMap<>();
        // Any parse exception is logged through Logger and the empty map is returned instead.
        try {
            HashMap<String, Integer> parsed = new Gson().fromJson(regionAvailableAgeJson, HashMap.class);
            if (parsed != null) {
                regionAvailableAge = parsed;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return regionAvailableAge;
    }

    public String getSignUpRegion() {
        return preferences.getString("key.SignUpRegion", "");
    }

    public void setSignUpRegion(String region) {
        preferences.edit().putString("key.SignUpRegion", region).apply();
    }

    public String getSignUpRewardCoins() {
        // Returns the string "3", not a number, while the key is unset.
        return preferences.getString("key.SignUpRewardCoins", "3");
    }

    public String getObsOid() {
        return preferences.getString("key.obsOid", "");
    }

    public String getMainObsOid() {
        return preferences.getString("key.mainObsOid", "");
    }

    public void setMainObsOid(String mainObsOid) {
        preferences.edit().putString("key.mainObsOid", mainObsOid).apply();
    }

    public String getUserName() {
        return preferences.getString("key.UserName", "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString("key.UserName", userName).apply();
    }

    public void setUserLevel(int newLevel) {
        preferences.edit().putInt("key.UserLevel", newLevel).apply();
    }

    public String getProfileImageUrl() {
        return preferences.getString("key.ProfileImageUrl", "");
    }

    public void setProfileImageUrl(String profileImageUrl) {
        preferences.edit().putString("key.ProfileImageUrl", profileImageUrl).apply();
    }

    public synchronized String getDeviceToken() {
        return preferences.getString("key.DeviceToken", null);
    }

    public synchronized void setDeviceToken(String deviceToken) {
        preferences.edit().putString("key.DeviceToken", deviceToken).apply();
    }

    /**
     * True once any device token has been stored, including an empty string; only an absent or
     * null entry gives false.
     */
    public synchronized boolean hasDeviceToken() {
        return getDeviceToken() != null;
    }

    public synchronized boolean isNotificationEnabled() {
        // The key comes from SettingsFragment rather than a literal here. Notifications count as
        // enabled until a value is written.
        return preferences.getBoolean(SettingsFragment.getNotificationKey(), true);
    }

    public synchronized void setNotificationEnabled(boolean notification) {
        preferences.edit().putBoolean(SettingsFragment.getNotificationKey(), notification).apply();
    }

    public synchronized DownloadMode getAutoPlayMode() {
        return DownloadMode.fromLabel(preferences.getString("key.AutoPlayMode", ""));
    }

    public synchronized void setAutoPlayMode(DownloadMode mode) {
        preferences.edit().putString("key.AutoPlayMode", mode.getLabel()).apply();
    }

    public synchronized void setBlockedUserIds(Set<String> blockedUserIds) {
        // Stored as a JSON array string; getBlockedUserIds reads the same key back with a
        // Set<String> type token.
        String blockedUserIdSet = new Gson().toJson(blockedUserIds);
        preferences.edit().putString("key.BlockedUserIdSetNew", blockedUserIdSet).apply();
    }

    public synchronized Set<String> getBlockedUserIds() {
        Type namesType = new TypeToken<Set<String>>() {}.getType();
        Set<String> blockedUserIdSet = (Set<String>) JsonUtils.fromJson(preferences.getString("key.BlockedUserIdSetNew", null), namesType);

        // When JsonUtils returns null, a fresh empty HashSet is returned and is not written back.
        return blockedUserIdSet == null ? new HashSet<>() : blockedUserIdSet;
    }

    public void setConnectedFacebook(boolean isConnected) {
        preferences.edit().putBoolean("key.IsConnectedFacebook", isConnected).apply();
    }

    public void setConnectedTwitter(boolean isConnected) {
        preferences.edit().putBoolean("key.IsConnectedTWitter", isConnected).apply();
    }

    public long getCurrentVersionNum() {
        // Returns -1 until updateCurrentVersionNum has run once.
        return preferences.getLong("key.CurrentVersionNum", -1);
    }

    public void updateCurrentVersionNum() {
        // Always writes the fixed value 28001, whatever the current state.
        preferences.edit().putLong("key.CurrentVersionNum", 28001L).apply();
    }

    public boolean canShowReviewPrompt() {
        return preferences.getBoolean("key.CanShowReviewPromptDialog", true);
    }

    public void disableReviewPrompt() {
        preferences.edit().putBoolean("key.CanShowReviewPromptDialog", false).apply();
    }

    public void addUnreadNotification(String notificationTypeString) {
        ArrayList<String> unreadNotifications = getUnreadNotifications();
        // Newest entries go to index 0, and duplicates are kept as separate entries.
        unreadNotifications.add(0, notificationTypeString);

        // keep only 10 unread notification types
        for (int i = unreadNotifications.size() - 1; i >= 10; i--) {
            // Walks from the end down to index 10, removing everything past the first ten. For
            // example, with 10 stored entries, adding one gives 11, and index 10, the oldest, is
            // removed.
            unreadNotifications.remove(i);
        }

        preferences.edit().putString("key.UnreadNotificationList", new Gson().toJson(unreadNotifications)).apply();
    }

    public ArrayList<String> getUnreadNotifications() {
        Type namesType = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> unreadNotifications = (ArrayList<String>) JsonUtils.fromJson(preferences.getString("key.UnreadNotificationList", null), namesType);
        return unreadNotifications == null ? new ArrayList<>() : unreadNotifications;
    }

    public void clearUnreadNotifications() {
        // Writing null removes the stored list from SharedPreferences, so the next read passes
        // null to JsonUtils and falls back to an empty list if that yields null.
        preferences.edit().putString("key.UnreadNotificationList", null).apply();
    }

    public boolean isBirthdayBannerClicked() {
        return preferences.getBoolean("key.BirthdayBannerClicked", false);
    }

    public synchronized void clearAll() {
        // Caches are reset before the clear so that later getters reload from the emptied
        // preferences instead of returning stale values.
        apiToken = null;
        refreshToken = null;
        refreshTokenTime = 0;
        userId = null;

        // Removes every key in the default preferences, including the encrypted entries, the
        // device token and the in-app-update list.
        preferences.edit().clear().apply();
    }

    /**
     * Reads the Base64 string stored under key plus an underscore, decodes it, decrypts it with an
     * Entity named by the unsuffixed key, and returns it as UTF-8 text. For example, key.ApiToken
     * is stored under key.ApiToken_.
     */
    public String getSecureString(String key, String defaultValue) {
        String encryptKey = key + "_";
        if (!preferences.contains(encryptKey)) {
            // An absent entry returns the caller's default without touching crypto.
            return defaultValue;
        }

        String base64String = preferences.getString(encryptKey, null);
        if (base64String == null) {
            // A present but null entry returns null, not the default.
            return null;
        }

        try {
            Entity entity = new Entity(key);
            byte[] data = Base64.decode(base64String, Base64.DEFAULT);
            // When the native crypto library is unavailable, the decoded bytes are used as they
            // are, which matches putSecureString storing them unencrypted in that case.
            if (crypto.isAvailable()) {
                data = crypto.decrypt(data, entity);
            }
            String plainString = new String(data, "UTF-8");
            return plainString;

        } catch (com.facebook.crypto.exception.KeyChainException e) {
            e.printStackTrace();
        } catch (com.facebook.crypto.exception.CryptoInitializationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Key-chain, initialization and I/O failures, including an unsupported charset, are
        // printed and fall back to the default.
        return defaultValue;
    }

    public void putSecureString(String key, String plainString) {
        // The stored key carries an underscore suffix while the Entity uses the plain key, so
        // getSecureString must receive the same unsuffixed key to decrypt.
        String encryptKey = key + "_";

        if (plainString == null) {
            // A null value is written as null rather than encrypted, so the next getSecureString
            // yields null.
            preferences.edit().putString(encryptKey, null).apply();
        } else {
            // If encoding or encryption throws, the exception is printed and nothing is written,
            // leaving any earlier stored value in place.
            try {
                Entity entity = new Entity(key);
                byte[] data = plainString.getBytes("UTF-8");
                if (crypto.isAvailable()) {
                    data = crypto.encrypt(data, entity);
                }
                String base64String = Base64.encodeToString(data, Base64.DEFAULT);
                preferences.edit().putString(encryptKey, base64String).apply();
            } catch (com.facebook.crypto.exception.KeyChainException e) {
                e.printStackTrace();
            } catch (com.facebook.crypto.exception.CryptoInitializationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns true when no list is stored, when the text is empty, or when JsonUtils returns null.
     * Otherwise it loads the set into shownInAppUpdateVersions and reports whether version is
     * missing from it.
     */
    public boolean shouldShowInAppUpdate(int version) {
        String versionJson = preferences.getString("key.InAppUpdateShownVersions", null);
        if (TextUtils.isEmpty(versionJson)) {
            return true;
        }

        Type namesType = new TypeToken<HashSet<Integer>>() {
        }
                .getType();
        HashSet<Integer> shownVersions = (HashSet<Integer>) JsonUtils.fromJson(versionJson, namesType);
        if (shownVersions == null) {
            return true;
        }

        // Caching here lets markInAppUpdateShown add to the stored versions rather than to an
        // empty set.
        shownInAppUpdateVersions = shownVersions;
        return !shownVersions.contains(version);
    }

    public void markInAppUpdateShown(int version) {
        // Call after shouldShowInAppUpdate on the same instance, because the write replaces the
        // stored JSON with the in-memory set. On a fresh instance with [5] stored, marking 6 first
        // would store only [6].
        shownInAppUpdateVersions.add(version);
        preferences.edit().putString("key.InAppUpdateShownVersions", JsonUtils.toJson(shownInAppUpdateVersions)).apply();
    }
}
