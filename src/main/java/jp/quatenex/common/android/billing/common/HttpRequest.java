package jp.quatenex.common.android.billing.common;

/**
 * Http(s) request of the billing API: target URL, method and content type.
 */
public abstract class HttpRequest {
    protected String targetUrl;
    protected String method = "GET";
    protected String contentType;

    public String getUrl() {
        return targetUrl;
    }

    public String getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }
}
