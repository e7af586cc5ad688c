package com.linecorp.linecast.ui.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/** Builds image and page URLs: resized image variants and URLs with extra query parameters. */
public final class ImageUrls {

    private ImageUrls() {
    }

    /**
     * The URL of the image at that size: the size parameter (e.g. "f74x74") is added as the last
     * path segment of the image URL, keeping its query.
     */
    public static String resize(String url, String sizeParam) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sizeParam)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return uri.buildUpon().appendPath(sizeParam).build().toString();
    }

    /** The URL with the parameters added to its query; unchanged when there are none. */
    public static String build(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public static String buildUrl(String url, Map<String, String> params) {
        return build(url, params);
    }
}
