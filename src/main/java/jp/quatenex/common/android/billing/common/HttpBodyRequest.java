package jp.quatenex.common.android.billing.common;

import java.io.UnsupportedEncodingException;

/**
 * Http(s) request that sends a body with POST.
 */
public abstract class HttpBodyRequest extends HttpRequest {
    /**
     * Every body request is sent as POST, and subclasses supply the URL and content type.
     */
    public HttpBodyRequest() {
        method = "POST";
    }

    /**
     * Returns the request body.
     * 
     * @return body data
     * @throws UnsupportedEncodingException
     */
    public abstract byte[] getBody() throws UnsupportedEncodingException;
}
