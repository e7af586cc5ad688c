package jp.quatenex.common.android.notice.util3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Owns connection and inputStream until close, which releases both and sets them to null.
 */
public final class CustomSimpleHttpClient implements Closeable {

	public static final Logger LOG = new Logger("CustomSimpleHttpClient");

	public String userAgent;

	public URL url;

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
		// A '?' at index 0 does not count as a query, so that URL gets another '?'.
		final int questionMark = url.indexOf('?');
		final boolean hasQuery = questionMark > 0 ? true : false;
		// The capacity is only an estimate of about 30 characters per parameter; the builder grows
		// if needed.
		final int bufferSize = url.length() + (extraQuery.size() * 30);
		final StringBuilder builder = new StringBuilder(bufferSize);
		builder.append(url);

		boolean added = false;
		// With an empty list the URL is returned unchanged.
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
			// Only values are encoded; names are appended as given.
			builder.append(UrlUtils.encode(p.value));
		}

		return builder.toString();
	}


	public int getStatusCode() {
		// Returns -1 when there is no connection or the response code cannot be read.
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
		// Each resource is closed on its own, so a failing stream close still lets the connection
		// disconnect.
		if (this.inputStream != null) {
			try {
				LOG.checkInfoEnabled();
				this.inputStream.close();
			} catch (final Exception e) {
				Logger.logThrowable("CustomSimpleHttpClient close e:" + e);
			} finally {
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
