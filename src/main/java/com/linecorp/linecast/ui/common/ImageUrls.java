package com.linecorp.linecast.ui.common;

/**
 * Image and page URLs under the names the image sizes, help and billing links use; the work is
 * {@link NoticeUrls}'.
 */
public final class ImageUrls {

    private ImageUrls() {
    }

    /** The URL of the image at that size: the size parameter (e.g. "f74x74") as the last path segment. */
    public static String resize(String url, String sizeParam) {
        return NoticeUrls.appendPathSegment(url, sizeParam);
    }

    /** The page URL with the user's language, and the country when given. */
    public static String build(String url, String country) {
        return NoticeUrls.addLangCountryParams(url, country);
    }

    public static String buildUrl(String url, String country) {
        return NoticeUrls.addLangCountryParams(url, country);
    }
}
