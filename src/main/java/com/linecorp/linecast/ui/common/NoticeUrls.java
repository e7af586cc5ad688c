/*
 * Builds notice URLs from a base URL plus SDK and device values. Two helpers parse a URL with
 * android.net.Uri and rebuild it through Uri.Builder, copying scheme, encoded authority, path and
 * each query name with its value. One then adds lang and country parameters, the other one path
 * segment; on any exception both log and return the input unchanged. The third helper builds a
 * query string by hand, in a fixed order, from NoticeSdk, DeviceInfo2 and a new BoardInfo, and
 * appends it to the base.
 */
package com.linecorp.linecast.ui.common;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linecast.logging.Logger;

import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.util2.DeviceInfo2;
import jp.quatenex.common.android.notice.util2.UriLinkResolver;

public final class NoticeUrls {

    /**
     * lang comes from the device's default Locale, not from NoticeSdk, and is appended after the
     * copied parameters; country follows only when non-empty, so a null or empty country adds just
     * lang.
     */
    public static String addLangCountryParams(String url, String country) {
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme());
            builder.encodedAuthority(uri.getEncodedAuthority());
            builder.path(uri.getPath());
            for (String key : uri.getQueryParameterNames()) {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }

            builder.appendQueryParameter("lang", Locale.getDefault().getLanguage());
            if (!TextUtils.isEmpty(country)) {
                builder.appendQueryParameter("country", country);
            }

            return builder.build().toString();
        } catch (Exception e) {
            Logger.error(e, "url=" + url);
        }
        return url;
    }

    public static String appendPathSegment(String url, String segment) {
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme());
            builder.encodedAuthority(uri.getEncodedAuthority());
            builder.path(uri.getPath());
            // The segment goes after the existing path and before the copied query, so path /a
            // with query x=1 and segment b becomes /a/b?x=1; appendPath encodes the segment.
            builder.appendPath(segment);
            for (String key : uri.getQueryParameterNames()) {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
            return builder.build().toString();
        } catch (Exception e) {
            Logger.error(e, "url=" + url);
        }
        return url;
    }

    /**
     * Concatenated by hand. Values are URL-encoded; userHash, documentId and the numbers are
     * appended as they are.
     */
    public static String buildNoticeQuery(String base, long timestamp, String documentId) {
        StringBuilder params = new StringBuilder("?");
        params.append("lang=");
        params.append(UriLinkResolver.encode(NoticeSdk.getLanguage()));
        params.append("&country=");
        params.append(UriLinkResolver.encode(NoticeSdk.getCountry()));
        params.append("&platformVer=");
        params.append(UriLinkResolver.encode(DeviceInfo2.getPlatformVersion()));
        params.append("&appVer=");
        params.append(UriLinkResolver.encode(DeviceInfo2.getAppVersion()));
        params.append("&device=");
        params.append(UriLinkResolver.encode(DeviceInfo2.getDevice()));
        params.append("&userHash=");
        params.append(jp.quatenex.common.android.notice.request.NoticeUrls.userHash());

        // isNewly is added only when NoticeSdk reports it; otherwise the parameter is left out
        // entirely.
        if (NoticeSdk.isNewly()) {
            params.append("&isNewly=true");
        }

        if (!TextUtils.isEmpty(documentId)) {
            params.append("&documentId=");
            params.append(documentId);
        }

        // A freshly constructed BoardInfo supplies size and newTerm, so these carry whatever
        // values a new instance holds.
        BoardInfo boardInfo = new BoardInfo();
        params.append("&size=");
        params.append(boardInfo.listSize);
        params.append("&newTerm=");
        params.append(boardInfo.newMarkTerm);
        params.append("&timestamp=");
        params.append(timestamp);

        // A null map adds nothing; otherwise the entries follow the fixed parameters in the map's
        // iteration order.
        Map<String, String> dynamicParams = NoticeSdk.getParameterMap();
        if (dynamicParams != null) {
            for (Map.Entry<String, String> e : dynamicParams.entrySet()) {
                // Each entry of the parameter map is sent as its own key=value parameter.
                params.append("&");
                params.append(e.getKey());
                params.append("=");
                params.append(UriLinkResolver.encode(e.getValue()));
            }
        }

        // params always begins with '?', so the query is joined directly onto base; for example,
        // base B and timestamp 5 with a null or empty map give B?lang=...&timestamp=5.
        return base + params.toString();
    }
}
