/*
 * Keeps the WebView cookie store in step with the session's API token. With a token, the token is
 * written as an "iat=" cookie on the configured domain. With no token, every cookie is cleared.
 * The domain is read from resources once and cached in a static field shared by callers in this
 * package.
 */
package com.linecorp.linecast.ui.common;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.live.R;

public final class CookieUtil {

    static String cookieDomain;

    /**
     * Reads the string resource on first use only, so later calls return the cached value.
     */
    static String getCookieDomain() {
        if (cookieDomain == null) {
            cookieDomain = LineCastApp.getInstance().getString(R.string.iab_cookie_domain);
        }

        return cookieDomain;
    }


    public static void syncAuthCookie() {
        String iat = LineCastApp.getSession().getApiToken();
        if (TextUtils.isEmpty(iat)) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            String iatString = "iat=" + iat;
            CookieManager cookieManager = CookieManager.getInstance();
            String url = getCookieDomain();
            String cookie = cookieManager.getCookie(url);
            // Writes and flushes only when the stored cookie string does not already hold this
            // pair, so repeated calls with the same token change nothing.
            boolean contain = cookie != null && cookie.contains(iatString);
            if (!contain) {
                cookieManager.setCookie(url, iatString);
                // Persists the new cookie at once: flush on API 21 and later, CookieSyncManager
                // before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
                Logger.log("CookieUtil", "setCookie() domain=" + url);
            }
        }

        Logger.log("CookieUtil", "cookie " + getCookieDomain());
    }
}
