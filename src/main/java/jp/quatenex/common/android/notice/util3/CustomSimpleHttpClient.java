/*
 * Single-request GET client over HttpURLConnection. get builds the URL with buildUrl, opens the
 * connection and keeps the connection and response stream in fields, so that close can release
 * them later. Callers read the returned stream and then call close. getStatusCode queries the same
 * open connection. A RetryPolicy can be stored and read back through the accessors.
 */
package jp.quatenex.common.android.notice.util3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.quatenex.common.android.notice.util2.UriLinkResolver;

public final class CustomSimpleHttpClient implements Closeable {

	public static final Logger LOG = new Logger("CustomSimpleHttpClient");

	/**
	 * Sent as the User-Agent header only when it is not null.
	 */
	public String userAgent;

	public URL url;

	/**
	 * Set by get and cleared by close; getStatusCode and close both work on it.
	 */
	public HttpURLConnection connection;

	public InputStream inputStream;

	public RetryPolicy retryPolicy = null;

	public CustomSimpleHttpClient(final String userAgent) {
		this.userAgent = userAgent;
		LOG.checkInfoEnabled();
	}

	/**
	 * 指定されたパラメータをURLに付加します。
	 */
	public static String buildUrl(final String url, final List<NameValuePair> extraQuery) {
		// A '?' at index 0 does not count as an existing query, because the test is > 0.
		final int questionMark = url.indexOf('?');
		final boolean hasQuery = questionMark > 0 ? true : false;
		// The capacity is an estimate of 30 characters per parameter, and the builder grows past
		// it if needed.
		final int bufferSize = url.length() + (extraQuery.size() * 30);
		final StringBuilder builder = new StringBuilder(bufferSize);
		builder.append(url);

		boolean added = false;
		for (final NameValuePair p : extraQuery) {
			if (!added) {
				// 'url?q'の形に加えるか、'url&q'の形で加えるかを決定する。
				builder.append(hasQuery ? '&' : '?');
				added = true;
			} else {
				builder.append('&');
			}

			builder.append(p.name);
			builder.append('=');
			builder.append(UriLinkResolver.encode(p.value));
		}

		return builder.toString();
	}


	public void setRetryPolicy(final RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public RetryPolicy getRetryPolicy() {
		return this.retryPolicy;
	}

	/**
	 * Sends a GET to url with the parameters appended and returns the response body (the error
	 * body for a status of 400 or more). The connection stays open until close.
	 */
	public InputStream get(final String url, final List<NameValuePair> params, final int timeoutMillis) throws IOException {
		// params must not be null, because buildUrl iterates over it.
		this.url = new URL(buildUrl(url, params));
		this.connection = (HttpURLConnection) this.url.openConnection();
		this.connection.setRequestMethod("GET");
		// The same timeout applies to connecting and to each read.
		this.connection.setConnectTimeout(timeoutMillis);
		this.connection.setReadTimeout(timeoutMillis);
		if (this.userAgent != null) {
			this.connection.setRequestProperty("User-Agent", this.userAgent);
		}
		// getResponseCode sends the request and waits for the status; IOExceptions from it
		// propagate to the caller.
		final int code = this.connection.getResponseCode();
		// A status of 400 or more takes the error stream, because getInputStream would throw for
		// such codes; e.g. a 404 yields the server's error body.
		this.inputStream = code >= 400 ? this.connection.getErrorStream() : this.connection.getInputStream();
		return this.inputStream;
	}

	public int getStatusCode() {
		// Returns -1 when get has not run, after close, or when reading the code fails.
		int result = -1;
		if (this.connection != null) {
			try {
				result = this.connection.getResponseCode();
			} catch (final IOException e) {
			}
		}
		LOG.checkInfoEnabled();

		return result;
	}

	@Override
	public void close() throws IOException {
		// The stream is closed before the connection disconnects. Failures in either step are
		// logged and swallowed, so the second step still runs.
		if (this.inputStream != null) {
			try {
				LOG.checkInfoEnabled();
				this.inputStream.close();
			} catch (final Exception e) {
				Logger.logThrowable("CustomSimpleHttpClient close e:" + e);
			} finally {
				// Both fields are nulled in finally, so a second close does nothing.
				this.inputStream = null;
			}
		}
		if (this.connection != null) {
			try {
				LOG.checkInfoEnabled();
				this.connection.disconnect();
			} catch (final Exception e) {
				Logger.logThrowable("CustomSimpleHttpClient close e1:" + e);
			} finally {
				this.connection = null;
			}
		}
	}

}
