/*
 * Sends one HttpRequest and reports the outcome as an HttpResult.
 */
package com.linecorp.trackingservice.android.http;

import java.nio.charset.Charset;

public interface HttpClient {
	
	public Charset charset = Charset.forName("utf-8");
	public HttpResult send(final HttpRequest request) throws Exception;
}
