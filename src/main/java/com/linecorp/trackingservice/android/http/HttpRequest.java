/*
 * Holds the URL parts, headers and UTF-8 body bytes of one request and can deflate-compress large
 * bodies before sending. Its package-visible timeouts, headers and body are read directly by the
 * client in the same package.
 */
package com.linecorp.trackingservice.android.http;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.linecorp.trackingservice.android.util.Compressor;

public final class HttpRequest {
	public static final Charset charset = Charset.forName("utf-8");

	int connectTimeout 	= 30 * 1000;	// connection timeout is 30 sec
	int readTimeout 	= 10 * 1000;	// read timeout is 10 sec

    private int bufferSize = 4096;
    private final String urlHost;
    private final String urlPath;
    final Map<String, String> headers;
    byte[] body;
    
    private int retryCount = 8;

    private HttpRequest(final String urlHost, final String urlPath, final Map<String, String> headers, final byte[] body) {
        if (urlHost == null) {
            throw new NullPointerException("urlHost");
        }
        if (urlPath == null) {
            throw new NullPointerException("urlPath");
        }
        
        this.urlHost = urlHost;
        this.urlPath = urlPath;
        // A map passed in by the caller is used as is, so the default Content-Type below is added
        // to the caller's own map.
        this.headers = headers != null ? headers : new HashMap<String, String>();
        if (!this.headers.containsKey("Content-Type")) {
        	this.headers.put("Content-Type", "charset=utf-8");
        }
        this.body = body;
    }

    public HttpRequest(final String url, final String path, final Map<String, String> headers, final String body) {
        this(url, path, headers, body != null ? body.getBytes(charset) : null);
    }

    public final URL toUrl() {
        try {
            return new URL(buildUrlString());
        } catch (final Exception ignore) {
            return null;
        }
    }
    
	private String buildUrlString() {
		// No separator is added: host "a" and path "/b" give "a/b", so the path must carry its own
		// leading slash.
		return this.urlHost + this.urlPath;
    }

    public final void compressBody() throws IOException {
        // Bodies shorter than bufferSize (4096 bytes) are not compressed; for example, a 3000-byte
        // body is left as it is, while a 5000-byte body is compressed.
        if (this.body == null || this.body.length < this.bufferSize) {
            return;
        }

        try {
        	// The header is set only after compression succeeds, so on failure the original body
        	// and headers stay unchanged.
        	this.body = Compressor.compress(this.body);
        	this.headers.put("Content-Encoding", "deflate");
        } catch (final Exception ignore) {
        }
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("HttpRequest{url=").append(HttpRequest.this.buildUrlString());
        sb.append(", headerFields=").append(HttpRequest.this.headers);
        sb.append(", body.length=").append(HttpRequest.this.body != null ? HttpRequest.this.body.length : 0);
        sb.append('}');
        return sb.toString();
    }
}
