package com.linecorp.webview.util;

import android.net.Uri;
import android.webkit.WebView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

/**
 * URL rules of the in-app browser. A page asks the app for a picture from the gallery by loading
 * {@code <app scheme>://imagepicker}; P7WebView answers with the picker, and the activity hands the
 * chosen image back to the page as a script.
 */
public final class WebViewUrlHelper {
    private static final String IMAGE_PICKER_HOST = "imagepicker";

    private WebViewUrlHelper() {
    }

    public static boolean isImagePickerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = LineCastApp.getInstance().getString(R.string.scheme);
        return scheme.equalsIgnoreCase(uri.getScheme()) && IMAGE_PICKER_HOST.equalsIgnoreCase(uri.getHost());
    }

    /** Called once a page has loaded; these pages need nothing done afterwards. */
    public static void onPageFinished(WebView view, String url) {
    }
}
