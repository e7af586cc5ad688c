/*
 * A POST request with a plain-text body: the constructor fills the inherited target URL and
 * content type, and getBody encodes the stored text as UTF-8 bytes.
 */
package jp.quatenex.common.android.billing.common;

import java.io.UnsupportedEncodingException;

public final class HttpTextRequest extends HttpBodyRequest {
    String textData;

    public HttpTextRequest(String url, String value) {
        targetUrl = url;
        textData = value;
        contentType = "text/plain";
    }

    @Override
    public final byte[] getBody() throws UnsupportedEncodingException {
        // A null text makes this throw NullPointerException.
        return textData.getBytes("UTF-8");
    }

    @Override
    public final String toString() {
        return "HttpTextRequest{" +
                "textData='" + textData + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", contentType='" + contentType + '\'' +
                '}';
    }
}
