/*
 * Keeps the in-app browser's iat cookie in step with the app's access token. getCookieDomain reads
 * the domain string once and caches it in a static field. syncAccessTokenCookie clears every
 * cookie when there is no token, and otherwise writes and persists iat only when the domain's
 * current cookie string does not already contain it.
 */
package com.linecorp.linecast.ui.common;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.live.R;

/**
 * P7WebView 쿠키 유틸리티
 */
public final class IabCookieUtil {

    /**
     * Lazily filled cache, read only through getCookieDomain; it is not synchronized.
     */
    static String cookieDomain;

    static String getCookieDomain() {
        if (cookieDomain == null) {
            cookieDomain = LineCastApp.getInstance().getString(R.string.iab_cookie_domain);
        }
        return cookieDomain;
    }

    /**
     * iat 쿠키를 현재 accessToken 값으로 설정한다. accessToken이 없으면 모든 쿠키를 지운다.
     */
    public static void syncAccessTokenCookie() {
        String accessToken = LineCastApp.getSession().getApiToken();
        if (TextUtils.isEmpty(accessToken)) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            String iat = "iat=" + accessToken;

            CookieManager cm = CookieManager.getInstance();
            String baseDomain = getCookieDomain();

            String currCookie = cm.getCookie(baseDomain);
            // Example: with token abc and a current cookie string "x=1; iat=abc", the string
            // already contains "iat=abc", so nothing is written or flushed.
            if (currCookie == null || !currCookie.contains(iat)) {

                cm.setCookie(baseDomain, iat);
                // Persists the new cookie immediately, the same way P7WebView does after each page
                // load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }

                AppLogger.log("CookieUtil", "setCookie() domain=" + baseDomain);
            }
        }
        AppLogger.log("CookieUtil", "cookie " + getCookieDomain());
    }

}
