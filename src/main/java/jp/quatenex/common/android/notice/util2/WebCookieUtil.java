/*
 * Writes cookies for a domain into the WebView cookie store, then asks CookieSyncManager to sync
 * them. The CookieManager is fetched once and kept in a public static field. The CookieSyncManager
 * singleton is created on demand with the SDK context when it does not exist yet, and creation is
 * skipped when hasNoWebViewCache reports that the old WebView cache database cannot be opened.
 */
package jp.quatenex.common.android.notice.util2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Map;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;

public final class WebCookieUtil {

    public static CookieManager cookieManager;

    /*
     * Creates the CookieSyncManager instance unless hasNoWebViewCache() reports no web view cache.
     * @return true if the instance was created
     */
    public static boolean createCookieSyncInstance(Context context) {
        boolean result = false;

        if ( ! hasNoWebViewCache(context) ) {
            try {
                CookieSyncManager.createInstance(context);
                result = true;
            }
            catch (Exception e) {
                Logger.LOG.checkErrorEnabled();
            }
        }

        return result;
    }

    /*
     * @return the CookieSyncManager, or null if it could not be created
     */
    public static CookieSyncManager getCookieSyncManager() {
        CookieSyncManager cookieSyncManager = null;
        try {
            // getInstance throws when createInstance has not run yet, which is what sends control
            // into the catch.
            cookieSyncManager = CookieSyncManager.getInstance();
        }
        catch (Exception e) {
            // no instance yet: create one and try again
            Context context = NoticeSdk.getContext();

            if ( createCookieSyncInstance(context) ) {
                cookieSyncManager = CookieSyncManager.getInstance();
            }
        }

        return cookieSyncManager;
    }

    public static void setCookies(final String domain, final Map<String, String> cookies) {
        if (WebCookieUtil.cookieManager == null) {
            WebCookieUtil.cookieManager = CookieManager.getInstance();
            WebCookieUtil.cookieManager.setAcceptCookie(true);
        }
        CookieManager manager = cookieManager;

        // every cookie is set with the secure attribute
        for (String key : cookies.keySet()) {
            // Key "LANUSERINFO" with value "v" becomes "LANUSERINFO=v; secure"; the value is
            // written as given, without encoding.
            final String cookieString = key + "=" + cookies.get(key);
            manager.setCookie(domain, cookieString + "; secure");
        }

        // cookie sync
        final CookieSyncManager cookieSyncManager = WebCookieUtil.getCookieSyncManager();
        if (null != cookieSyncManager) {
            cookieSyncManager.sync();
        }
    }

    /**
     * Before Jelly Bean, returns false (cache present) only if "webviewCache.db" can be opened or
     * created, closing it at once; a null database or any Throwable returns true. From Jelly Bean
     * on it returns false without probing.
     */
    private static boolean hasNoWebViewCache(Context context) {
        boolean result = true;

        if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                SQLiteDatabase db = context.openOrCreateDatabase("webviewCache.db", 0, null);
                if ( db != null ) {
                    db.close();
                    result = false;
                }
            } catch (Throwable th) {
                Logger.LOG.checkErrorEnabled();
            }
        }
        else {
            result = false;
        }

        return result;
    }

}
