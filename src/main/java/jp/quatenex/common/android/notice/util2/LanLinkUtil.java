/*
 * Routes URLs from notice content: http and https go to an external browser, market URLs go to the
 * store app, and lan scheme URLs are split by parseLanScheme into host and query and dispatched by
 * handleLanScheme to the browser, the board cache or the SDK listener. setCookieAndLoad loads a
 * page into a WebView only for whitelisted https hosts, after storing the UserInfoBuilder string
 * in a cookie for that host. The scheme and host constants are public mutable statics shared by
 * every check, and all comparisons against them ignore case.
 */
package jp.quatenex.common.android.notice.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.BoardCache;
import jp.quatenex.common.android.notice.board.NoticeConfig;
import jp.quatenex.common.android.notice.model.LanSchemePair;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.StringUtils;

public final class LanLinkUtil {

    public static String lanType = "LAN"; // lan://
    public static String marketType = "market"; // market://

    public static String browserType = "browser"; // lan://browser?targetUrl
    public static String userInfoType = "lanuserinfo"; // lan://lanuserinfo?targetUrl
    public static String closeType = "close"; // lan://close
    public static String boardType = "board"; // lan://board?boardName or lan://board?boardName&documentId

    private static Logger log = new Logger("LAN-LanLinkUtil");

    /**
     * Returns true only for http and https URLs, after handing them to startBrowser; a true result
     * does not prove a browser opened, since startBrowser absorbs launch failures.
     */
    public static boolean openLanUrl(Context context, String urlStr) {
        if ( StringUtils.isEmpty(urlStr)) {
            return false;
        }

        Uri uri = Uri.parse(urlStr);

        String scheme = uri.getScheme();
        boolean isMatchScheme = (scheme != null && (scheme.equalsIgnoreCase("http")
                || scheme.equalsIgnoreCase("https")));

        if ( isMatchScheme ) {
            startBrowser(context, uri);
            return true;
        }

        return false;
    }

    public static boolean handleLanScheme(Context context, String url) {
        if ( StringUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        if ( ! isLanUri(uri) ) {
            return false;
        }

        LanSchemePair pair = parseLanScheme(url);
        if ( pair == null ) {
            Logger.logThrowable("LanSchmePair null url:" + url);
            return true;
        }

        if ( isBrowserType(pair.host) ) {
            sendToBrowser(context, pair.query);
        }
        else if ( boardType.equalsIgnoreCase(pair.host) ) {
            String query = pair.query;
            if ( StringUtils.isEmpty(query)) {
                Logger.logThrowable("query is null.");
                return true;
            }

            String [] split = query.split("&");
            int len = split.length;
            if ( len == 1 ) {
                BoardCache.openBoard(split[0]);
            }
            else if ( len == 2 ) {
                BoardCache.openDocument(split[0], split[1]);
            }
        }
        else {
            // Every other host, including close and lanuserinfo, is rebuilt into a URL by the pair
            // and passed to the SDK listener.
            notifyListener(pair.buildUrl());
        }

        return true;
    }

    /**
     * Opens the URL only when the configured market id is "googleplay", the scheme is market and
     * the store package is installed; otherwise returns false so the caller can fall back. A
     * failure in startActivity is not caught here.
     */
    public static boolean openGooglePlayUrl(Context context, String urlStr) {
        if ( StringUtils.isEmpty(urlStr)) {
            return false;
        }
        if ( ! "googleplay".equalsIgnoreCase(NoticeSdk.getMarketId()) ) {
            return false;
        }
        Uri uri = Uri.parse(urlStr);

        String marketType = LanLinkUtil.marketType;
        String scheme = uri.getScheme();
        boolean isMatchScheme = (scheme != null && scheme.equalsIgnoreCase(marketType));

        if ( !isMatchScheme ) {
            return false;
        }

        if ( !isGooglePlayInstalled(context) ) {
            return false;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
        return true;
    }

    private static boolean isGooglePlayInstalled(Context context) {
        if (context == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }    
    
    
    public static void sendToBrowser(Context context, String url) {
        Logger.logThrowable("sendToBrowser url:" + url);
        if ( StringUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        startBrowser(context, uri);
    }

    private static void startBrowser(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, which cannot start
            // an activity without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            log.checkErrorEnabled();
        }
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the viewer opens in the caller's task and the context
     * needs to be an Activity; any failure building or starting the intent is caught.
     */
    public static void sendToBrowserInCurrentTask(Context context, String url) {
        Logger.logThrowable("sendToBrowserInCurrentTask url:" + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            log.checkErrorEnabled();
        }
    }

    public static void notifyListener(String url) {
        if ( StringUtils.isEmpty(url)) {
            return;
        }

        if ( NoticeSdk.getListener() != null ) {
            NoticeSdk.getListener().onNotice(url);
        }
        else {
            Logger.logThrowable("LineNoticeListener null");
        }
    }

    /**
     * Only https URLs whose host equals a NoticeConfig host are loaded; anything else is logged
     * and dropped. The cookie is written before loadUrl so the first request already carries it.
     */
    public static void setCookieAndLoad(WebView webView, String url) {
        Uri uri =  Uri.parse(url);
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            Logger.logThrowable("uri scheme is not https!!");
            return;
        }

        String host = uri.getHost();
        boolean contained = false;
        for (String s : NoticeConfig.getHosts()) {
            if (isHostMatched(s, host)) {
                contained = true;
                break;
            }
        }
        if(!contained) {
            Logger.logThrowable("whitelist not contain "+url);
            return;
        }
        String domain = uri.getHost();
        String userInfo = UserInfoBuilder.buildUserInfo();
        final Map<String, String> cookieMap = new HashMap<String, String>();
        cookieMap.put("LANUSERINFO", userInfo);
        WebCookieUtil.setCookies(domain, cookieMap);

        Logger.logThrowable("setCookieNLoadUrl " + url);
        webView.loadUrl(url);
    }

    /**
     * Entries may be full URLs, whose parsed host is compared, or bare host names, which parse
     * with no host so the raw entry is compared. The match is exact apart from case, so a
     * subdomain of an entry does not match.
     */
    private static boolean isHostMatched(String entry, String host) {
        if ( entry == null || host == null ) {
            return false;
        }
        String entryHost = Uri.parse(entry).getHost();
        if ( entryHost == null ) {
            entryHost = entry;
        }
        return entryHost.equalsIgnoreCase(host);
    }

    public static boolean isHttpUri(Uri uri) {
        String scheme = uri.getScheme();
        if ( scheme == null ) {
            return false;
        }
        
        if ( scheme.equalsIgnoreCase("http") ) {
            return true;
        }
        return false;
    }

    public static boolean isHttpsUri(Uri uri) {
        String scheme = uri.getScheme();
        if ( scheme == null ) {
            return false;
        }
        
        if ( scheme.equalsIgnoreCase("https") ) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the path, so a query string has no effect, and the suffix test is
     * case-sensitive: a path ending ".PDF" gives false.
     */
    public static boolean isPdfUri(Uri uri) {
        if ( uri == null ) {
            return false;
        }
        
        String path = uri.getPath();
        if ( path == null ) {
            return false;
        }
        
        if ( path.endsWith(".pdf") ) {
            return true;
        }
        return false;
    }

    public static boolean isMarketUri(Uri uri) {
        String scheme = uri.getScheme();
        if ( scheme == null ) {
            return false;
        }
        
        if ( scheme.equalsIgnoreCase("market") ) {
            return true;
        }
        return false;
    }

    public static boolean isLanUri(Uri uri) {
        String scheme = uri.getScheme();
        if ( scheme == null ) {
            return false;
        }
        
        if ( scheme.equalsIgnoreCase(lanType) ) {
            return true;
        }
        return false;
    }

    public static boolean isBrowserType(String host) {
        if ( browserType.equalsIgnoreCase(host) ) {
            return true;
        }
        return false;
    }
    
    public static boolean isUserInfoType(String host) {
        if ( userInfoType.equalsIgnoreCase(host) ) {
            return true;
        }
        return false;
    }
    
    public static boolean isCloseType(String host) {
        if ( closeType.equalsIgnoreCase(host) ) {
            return true;
        }
        return false;
    }


    public static LanSchemePair parseLanScheme(String url) {
        Logger.logThrowable("getLanSchemePair " + url);

        if ( StringUtils.isEmpty(url)) {
            Logger.logThrowable("url empty");
            return null;
        }

        /*
         * scheme = lan://
         */
        String schemeString = LanLinkUtil.lanType + "://";
        int schemeLen = schemeString.length();

        int len = url.length();
        if ( len < schemeLen ) {
            Logger.logThrowable("url len less than scheme");
            return null;
        }
        
        String header = url.substring(0, schemeLen);
        String urlRemain = url.substring(schemeLen);
        
        if ( !schemeString.equalsIgnoreCase(header) ) {
            Logger.logThrowable("it's not lan scheme " + header);
            return null;
        }
        
        LanSchemePair pair = new LanSchemePair();

        int qIndex = urlRemain.indexOf("?");
        if ( qIndex < 0 ) {
            pair.host = urlRemain;
            return pair;
        }
        else {
            pair.host = urlRemain.substring(0, qIndex);
        }

        if ( urlRemain.length() > qIndex ) {
            pair.query = urlRemain.substring(qIndex+1);
        }

        Logger.logThrowable(pair.toString());
        return pair;
    }


}
