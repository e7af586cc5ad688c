/*
 * Recognises contact-center inquiry pages and fills their form from inside a WebView. isContactUrl
 * tests a URL against two regex patterns and two fixed scheme-and-authority pairs. fillInquiryForm
 * resolves user id and display name, has buildInquiryInfo gather device, app, carrier and network
 * details into one tab-separated line, Base64-encodes it and injects it, with phone and email, as
 * hidden inputs of the page's inquiryForm through scripts run by runScript. Each script looks the
 * form up, so the page must already contain it.
 */
package jp.quatenex.common.android.notice.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.StringUtils;
import jp.quatenex.common.android.notice.util2.digest.DigestUtil;

public class WebInquiryHelper {

    private static final String TAG = "a";

    @Deprecated
    private static final Pattern betaContactPattern = Pattern.compile("^https://((line|line-web)[.]beta[.]naver[.]jp/cs/|contact[.]line-beta[.]me/|beta[.]m[.]help[.]naver[.]com/lineapp/).*");
    @Deprecated
    private static final Pattern contactPattern = Pattern.compile("^https://((line|line-web)[.]naver[.]jp/cs/|contact[.]line[.]me/|m[.]help[.]naver[.]com/lineapp/).*");

    private static final Uri betaContactUri = Uri.parse("https://contact-cc.line-beta.me/");
    private static final Uri contactUri = Uri.parse("https://contact-cc.line.me/");
    private WebInquiryHelper() {};

    /**
     * A full-string regex match or an exact scheme and authority match counts; the path is ignored
     * in the second test, and since authority includes any port, the same host with an explicit
     * port does not match.
     */
    public static boolean isContactUrl(String url) {
        if (betaContactPattern.matcher(url).matches() || contactPattern.matcher(url).matches()) {
            return true;
        }

        final Uri urlUri = Uri.parse(url);
        if ((contactUri.getScheme().equals(urlUri.getScheme())
                && contactUri.getAuthority().equals(urlUri.getAuthority()))
                || (betaContactUri.getScheme().equals(urlUri.getScheme())
                && betaContactUri.getAuthority().equals(urlUri.getAuthority()))) {
            return true;
        }
        return false;
    }

    // for Contact Center inquiry form, we need userId/displayName/phone/email/deviceId info.
    // the lineInfo value which is userId, osVersion, modelName, appVersion, deviceId,
    //  displayName, carrier, networkType and ipAddress - tab separated string - then it encoded with base64
    public static void fillInquiryForm(WebView view, String userId,
                                       String phone, String email,
                                       String displayName, String deviceId) {
        if (view == null) {
            return;
        }

        // set user id as providing value(userId), else with local user id(getUserId), else with "unknown"/"".
        String localUserId = NoticeSdk.getUserId();
        // User id falls back from the caller's value to the SDK user id to "unknown"; display name
        // falls back to the SDK user name, and to "" inside buildInquiryInfo if that is empty too.
        localUserId = TextUtils.isEmpty(localUserId) ? "unknown" : localUserId;
        userId = TextUtils.isEmpty(userId) ? localUserId : userId;
        displayName = TextUtils.isEmpty(displayName) ? NoticeSdk.getUserName() : displayName;
        String userInfo = buildInquiryInfo(view.getContext(), userId, displayName, deviceId);

        NoticeSdk.reportError();
            try {
            // Base64.DEFAULT is zero, so NO_WRAP alone shapes the output: a single line with no
            // line breaks, which fits inside the one-line script string.
            userInfo = Base64.encodeToString(userInfo.getBytes("UTF-8"), Base64.DEFAULT | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } // never happends.

        runScript(view, buildScriptInput("lineInfo", userInfo));

        phone = TextUtils.isEmpty(phone) ? "" : phone ;
        NoticeSdk.reportError();
        runScript(view, buildScriptInput("phone", phone));
        email = TextUtils.isEmpty(email) ? "" : email ;
        NoticeSdk.reportError();
        runScript(view, buildScriptInput("mail", email));
    }

    /**
     * Produces a javascript: script that appends one hidden input to the first element named
     * inquiryForm. Only the value is escaped, backslashes first so the ones added for quotes and
     * line breaks are not doubled again: "a'b" becomes "a\'b". The name goes in unescaped, so it
     * has to be a plain identifier like the fixed names used here.
     */
    private static String buildScriptInput(String name, String value){
        // escape the value so it can't break out of the JavaScript string literal
        String escapedValue = value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:")
        .append("var i = document.createElement('input');")
        .append("i.type='hidden';")
        .append("i.name='").append(name).append("';")
        .append("i.value='").append(escapedValue).append("';")
        .append("var f = document.getElementsByName('inquiryForm')[0];")
        .append("f.appendChild(i);");

        return builder.toString();
    }

    /**
     * Tabs are stripped from user id, model and display name so they cannot add fields to the
     * line. Throws RuntimeException when no device id is given and the Android ID is empty.
     */
    private static String buildInquiryInfo(Context context, String userId, String displayName, String deviceId) {
        displayName = TextUtils.isEmpty(displayName) ? "" : displayName;
        String osVersion = Build.VERSION.RELEASE;
        String modelName = Build.MODEL;

        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (StringUtils.isNotEmpty(androidId)) {
                // Without a caller device id, the Android ID is passed to DigestUtil.digest2 with
                // the algorithm name "MD5" and the result used instead.
                deviceId = DigestUtil.digest2("MD5", androidId.getBytes());
            } else {
                throw new RuntimeException("device id is null...!!!");
            }
        }

        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        String networkOperator = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ready SIM yields a carrier; absent, locked, PIN or PUK required, unknown and any
        // unlisted state leave it null, which becomes "UNKNOWN" below.
        switch(telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                networkOperator = null;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                // fall through.
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                // fall through.
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                // fall through.
            case TelephonyManager.SIM_STATE_UNKNOWN:
                networkOperator = null;
                break;
            case TelephonyManager.SIM_STATE_READY:
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                // no active network: treated like any non-mobile network
                int networkType = activeNetworkInfo == null ? -1 : activeNetworkInfo.getType();
                // && binds tighter than ||, so this reads: not a mobile or MMS network, or extra
                // info not equal to the fixed value. A null activeNetworkInfo gives type -1,
                // making the first part true, so getExtraInfo is never reached on null. Only a
                // mobile network with that extra info gets the fixed carrier label.
                if (networkType != ConnectivityManager.TYPE_MOBILE
                        && networkType != ConnectivityManager.TYPE_MOBILE_MMS
                        || ! "line.me".equals(activeNetworkInfo.getExtraInfo())) {
                    networkOperator = telephonyManager.getSimOperatorName();
                } else {
                    networkOperator = "LINE Mobile";
                }
                break;
        }

        networkOperator = TextUtils.isEmpty(networkOperator) ? "UNKNOWN" : networkOperator;
        try {
            // The Base64 alphabet has no tab, so the carrier name cannot split the tab-separated
            // line.
            networkOperator = Base64.encodeToString(networkOperator.getBytes("UTF-8"), Base64.DEFAULT | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } // never happends.

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        boolean isWifiConnected = (connMgr != null
                && (networkInfo = connMgr.getActiveNetworkInfo()) != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        // Wi-Fi wins; otherwise mobile or MMS gives CELLULAR, and no active network or any other
        // type gives UNKNOWN.
        NetworkType networkType = isWifiConnected ? NetworkType.WIFI : NetworkType.UNKNOWN;

        if (networkType == NetworkType.UNKNOWN) {
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isMobileConnected = (connMgr != null
                    && (networkInfo = connMgr.getActiveNetworkInfo()) != null
                    && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS));
            networkType = isMobileConnected ? NetworkType.CELLULAR : NetworkType.UNKNOWN;
        }

        String ipAddress = getLocalIpAddress();
        // The loopback fallback keeps the last field non-empty when no suitable address exists or
        // enumeration failed.
        ipAddress = TextUtils.isEmpty(ipAddress) ? "127.0.0.1" : ipAddress;

        StringBuilder builder = new StringBuilder();
        //userId,osVersion,modelName,appVersion,deviceId,displayName,carrier,networkType,ipAddress
        builder.append(userId.replaceAll("\t", "")).append("\t")
            .append(osVersion).append("\t")
            .append(modelName.replaceAll("\t", "")).append("\t")
            .append(appVersion).append("\t")
            .append(deviceId).append("\t")
            .append(displayName.replaceAll("\t", "")).append("\t")
            .append(networkOperator).append("\t")
            .append(networkType.label).append("\t")
            .append(ipAddress);

        return builder.toString();
    }

    /**
     * Returns the first address, in interface enumeration order, that is not wildcard, loopback or
     * link-local, IPv4 or IPv6 whichever comes first; a SocketException is reported and gives
     * null.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isAnyLocalAddress() && !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            NoticeSdk.reportError();
        }
        return null;
    }

    private static void runScript(WebView view, String url) {
        // From KitKat, evaluateJavascript runs the script without navigating and the null callback
        // discards its result; older versions run it through loadUrl, which needs the javascript:
        // prefix buildScriptInput adds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(url, null);
        } else {
            view.loadUrl(url);
        }
    }

    enum NetworkType {

        CELLULAR("CELLULAR")
        , WIFI("WIFI")
        , UNKNOWN("UNKNOWN");

        final String label;
        NetworkType(String label) {
            this.label = label;
        }
    }
}
