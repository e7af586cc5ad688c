package jp.quatenex.common.android.notice.util2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding of the values the notice SDK puts into its URLs and user agent (UTF-8).
 */
public final class UriLinkResolver {

	private UriLinkResolver() {
	}

	/**
	 * Returns "" for null, the value itself if UTF-8 is unavailable.
	 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Returns null when the value is null or not valid URL-encoded text.
	 */
	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
	}
}
