/*
 * Opens URLs that start with the configured in-app browser prefix in P7WebViewActivity and returns
 * true; any other URL, or null, returns false so the caller handles it.
 */
package com.linecorp.linecast.ui.common;

import android.content.Context;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.live.R;

public final class IabUrlHandler {
    public static boolean handleIabUrl(Context context, String title, String url) {
        if (url != null && url.startsWith(LineCastApp.getInstance().getString(R.string.url_iab_host))) {
            context.startActivity(P7WebViewActivity.createIntent(context, title, url));
            return true;
        }
        return false;
    }
}
