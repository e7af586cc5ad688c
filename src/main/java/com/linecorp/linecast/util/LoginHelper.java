/*
 * Login and logout routines for the app session. isLoggedIn treats a non-null API token as logged
 * in. The two popup methods open LoginPopupActivity behind a shared gate, and the Then variant
 * parks a Runnable on the EventBus-registered LazyLoginRequester. saveLoginSession writes the new
 * credentials and then resets per-user caches, block lists, search history and the logging user
 * ID. logout releases the players, signs out of Facebook and Twitter, and clears the same stores
 * plus gem membership and notifications.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.WarningManager;
import com.linecorp.linecast.appnative.NeloNativeService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.gcm.NotificationHelper;
import com.linecorp.linecast.gemmembership.GemMembershipStatus;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.sns.SnsUtil;
import com.linecorp.linecast.ui.auth.LazyLoginRequester;
import com.linecorp.linecast.ui.auth.LoginPopupActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

public final class LoginHelper {

    /**
     * Shared by both popup methods: while its value is TRUE, any further popup request returns
     * without starting another activity.
     */
    private static DelayedValue<Boolean> loginPopupGate = new DelayedValue<>();

    public static boolean isLoggedIn() {
        return LineCastApp.getSession().getApiToken() != null;
    }

    public static void showLoginPopup(Context context) {
        if (context == null) {
            Logger.warn("Context is null..");
            return;
        }

        // Boolean.TRUE.equals treats a value that was never set (null) as open.
        if (Boolean.TRUE.equals(loginPopupGate.value)) {
            return;
        }
        loginPopupGate.setValueDelayed(true, false, 1000);

        context.startActivity(new Intent(context, LoginPopupActivity.class));
    }

    public static void showLoginPopupThen(Context context, final Runnable runAfterLogin) {
        if (context == null) {
            Logger.warn("Context is null..");
            return;
        }

        // When the gate is closed, runAfterLogin is dropped and never stored.
        if (Boolean.TRUE.equals(loginPopupGate.value)) {
            return;
        }
        loginPopupGate.setValueDelayed(true, false, 1000);

        context.startActivity(new Intent(context, LoginPopupActivity.class));

        LazyLoginRequester requester = LazyLoginRequester.getInstance();
        // The requester is registered with the default bus at most once. pendingAction is
        // overwritten, so only the latest runnable is kept.
        if (!EventBus.getDefault().isRegistered(requester)) {
            EventBus.getDefault().register(requester);
        }
        requester.pendingAction = runAfterLogin;
    }

    public static void saveLoginSession(String apiToken, String refreshToken, String userId, String obsOid,
                                        String displayName, String thumbnailId) {
        // The refresh-token time is set to now before the tokens: a request on another thread that
        // sees the new token must not find no refresh recorded and refresh the token just issued.
        LineCastApp.getSession().setRefreshTokenTime(System.currentTimeMillis());
        LineCastApp.getSession().setApiToken(apiToken);
        LineCastApp.getSession().setRefreshToken(refreshToken);
        AppPreferences session = LineCastApp.getSession();
        // The user ID is kept both in the in-memory field and in preferences. obsOid is written
        // with apply(), which persists asynchronously.
        session.userId = userId;
        session.putSecureString("key.UserId", userId);
        LineCastApp.getSession().preferences.edit().putString("key.obsOid", obsOid).apply();
        LineCastApp.getSession().setUserName(displayName);
        LineCastApp.getSession().setProfileImageUrl(thumbnailId);
        // After the credentials are written, per-user state from any earlier account is reset:
        // stored levels, config revision, the user state cache, and the block lists, whose refresh
        // timer is then started.
        LevelUpManager.getInstance();
        LevelUpManager.clearStoredLevels();
        GlobalConfigManager.getInstance().revisionUpdator.clearCache();
        LineCastApp.getEventTracker();
        TrackingHelper.initTracking();
        UserStateCache.reset();
        ViewerBlockListManager.getInstance().refresh(true);
        ViewerBlockListManager.getInstance().startRefreshTimer();
        SearchHistoryStore.clearSearchHistory(LineCastApp.getInstance());
        // Store an empty search history for the logged-in user
        Context context = LineCastApp.getInstance();
        // Gson serialises the empty list as [] before it is stored.
        String emptyHistory = new Gson().toJson(new ArrayList<>(), new TypeToken<ArrayList<String>>() { }.getType());
        context.getSharedPreferences("SEARCH_HISTORY_PREFERENCE_NAME", 0).edit()
                .putString(String.format(Locale.ENGLISH, "LOGIN_USER_FORMAT_%s", userId), emptyHistory).apply();
        WarningManager.clear();
        GlobalConfigManager.getInstance().revisionUpdator.updateAsync();
        // The new user ID is passed to the crash log client (Nelo2Log) and to the native logging service.
        com.symelor.core.Nelo2Log.setUserId(userId);
        Logger.debug("NELO", "setUserId:" + userId);
        NeloNativeService.setUserId(userId);
    }

    public static void logout() {
        LineCastApp.getPlayerManager();
        // Both social providers are signed out and the picture-in-picture player is released
        // before the session is cleared.
        SnsUtil.logout(SnsType.FACEBOOK);
        SnsUtil.logout(SnsType.TWITTER);
        LineCastApp.getInstance().getPipPlayer().release();
        LevelUpManager.getInstance();
        LevelUpManager.clearStoredLevels();
        GlobalConfigManager.getInstance().revisionUpdator.clearCache();
        LineCastApp.getSession().clearAll();
        LineCastApp.getEventTracker();
        TrackingHelper.initTracking();
        UserStateCache.reset();
        // Cached data entries are emptied, and the gem membership fields are reset in place on the
        // shared object that getStorage returns.
        LineCastApp.getDataStore().flags.clear();
        GemMembershipStatus membershipStatus = LineCastApp.getStorage();
        membershipStatus.gemCount = 0;
        membershipStatus.bonusGemCount = 0;
        membershipStatus.usedGemCount = 0;
        membershipStatus.totalGemCount = 0;
        membershipStatus.yearMonth = "1900-01";
        membershipStatus.member = false;
        membershipStatus.notified = false;
        EventBus.getDefault().removeStickyEvent(FollowStatusEvent.class);
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        SearchHistoryStore.clearSearchHistory(LineCastApp.getInstance());
        // Block lists are emptied, marked unloaded and their refresh timer stopped, which undoes
        // the refresh and start done in saveLoginSession.
        BlockListManager blockListManager = ViewerBlockListManager.getInstance();
        blockListManager.blockedUsers.clear();
        blockListManager.blockedUsers.clear();
        blockListManager.loaded = false;
        PrefKeys.clearStrings();
        WarningManager.clear();
        ViewerBlockListManager.getInstance().stopRefreshTimer();
        jp.quatenex.common.android.notice.notification.data.ServerTime2.clearAll();
        // Shown notifications are cancelled, and the logging user ID is replaced with an empty ID,
        // the counterpart of the ID set at login.
        NotificationHelper.cancelAllNotifications(LineCastApp.getInstance());
        jp.quatenex.common.android.notice.NoticeSdk.setContext(LineCastApp.getInstance());
        GlobalConfigManager.getInstance().revisionUpdator.updateAsync();
        com.symelor.core.Nelo2Log.setUserId("");
        Logger.debug("NELO", "setUserId:");
        NeloNativeService.setUserId("");
    }
}
