/*
 * Stand-in for the in-app browser library's URL helper, which no registry serves. The library's
 * page bridge script is not available, so no script is injected into finished pages and no
 * script is made from a picked file; callers treat an empty script as nothing to run.
 */
package com.linecorp.inappbrowser.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

public final class IabUrlHelper {

    private IabUrlHelper() {
    }

    public static void injectJavaScript(WebView webView, String url) {
    }

    public static String resolveScript(Context context, Uri data) {
        return null;
    }
}
