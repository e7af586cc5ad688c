package com.linecorp.linecast.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.linecorp.linecast.LineCastApp;

import java.util.Locale;

/**
 * The User-Agent the app sends with API, upload and player requests: app name and version, then the
 * OS version and device model. Built once, on first use.
 */
public final class UserAgentProvider {

    private static String userAgent;

    private UserAgentProvider() {
    }

    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            userAgent = String.format(Locale.US, "P7/%s (Linux; U; Android %s; %s Build/%s)",
                    appVersion(LineCastApp.getInstance()), Build.VERSION.RELEASE, Build.MODEL, Build.ID);
        }
        return userAgent;
    }

    public static String get() {
        return getUserAgent();
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
