package com.linecorp.linecast.util;

import android.content.Context;

/**
 * Login state and the login popup under the names the player and account screens call; the work
 * is {@link LoginHelper}'s. {@link LoginUtil} is the same class under a shorter name.
 */
public class LoginUtils {

    protected LoginUtils() {
    }

    public static boolean isLoggedIn() {
        return LoginHelper.isLoggedIn();
    }

    /** Opens the login popup. */
    public static void requestLogin(Context context) {
        LoginHelper.showLoginPopup(context);
    }

    /** Opens the login popup; the action runs once the user has logged in. */
    public static void requestLogin(Context context, Runnable afterLogin) {
        LoginHelper.showLoginPopupThen(context, afterLogin);
    }

    public static void showLogin(Context context, Runnable afterLogin) {
        LoginHelper.showLoginPopupThen(context, afterLogin);
    }

    public static void startLogin(Context context) {
        LoginHelper.showLoginPopup(context);
    }

    public static void showLoginRequired(Context context) {
        LoginHelper.showLoginPopup(context);
    }

    public static void saveLoginInfo(String apiToken, String refreshToken, String userId, String obsOid,
                                     String displayName, String thumbnailId) {
        LoginHelper.saveLoginSession(apiToken, refreshToken, userId, obsOid, displayName, thumbnailId);
    }

    public static void logout() {
        LoginHelper.logout();
    }

    public static void clearLoginState() {
        LoginHelper.logout();
    }
}
