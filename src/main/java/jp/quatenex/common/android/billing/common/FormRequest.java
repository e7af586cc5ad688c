/*
 * Turns a parameter map into a form-URL-encoded request body. The map is kept by reference, so it
 * is read when getBody runs, not when the request is built.
 */
package jp.quatenex.common.android.billing.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST request whose body is the given parameters, form-URL-encoded in UTF-8 and in map order.
 */
public final class FormRequest extends HttpBodyRequest {
    final Map<String, String> params;

    public FormRequest(String url, Map<String, String> params) {
        targetUrl = url;
        this.params = params;
        contentType = "application/x-www-form-urlencoded";
    }

    @Override
    public final byte[] getBody() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // An & goes before every pair but the first, so an empty map gives an empty body.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
            sb.append('=');
            // Each key and value is UTF-8 URL-encoded, and a null value is sent as empty: {q=a b,
            // x=null} becomes "q=a+b&x=".
            sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    @Override
    public final String toString() {
        return "FormRequest{targetUrl='" + targetUrl + "', params=" + params + '}';
    }
}
