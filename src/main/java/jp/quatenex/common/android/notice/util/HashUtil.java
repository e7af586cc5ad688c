/*
 * Computes a SHA-1 digest of a string and renders it as lowercase hexadecimal, two characters per
 * byte.
 */
package jp.quatenex.common.android.notice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.StringUtils;

public final class HashUtil {

	private static Logger logger = new Logger("SHA1");

	/**
	 * 문자열을 지문화하여 전달한다.
	 * 
	 * @param string
	 *            원본 문자열
	 * @return 원본문자열을 지문화한 값
	 */
	public static String sha1Hex(String string) {
		// Empty input and a missing digest algorithm both yield null rather than a hash.
		if (StringUtils.isEmpty(string)) {
			return null;
		}
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			// getBytes uses the platform default charset, so the bytes that are hashed depend on
			// it.
			byte[] bytes = sha1.digest(string.getBytes());
			return new String(toHex(bytes));
		} catch (NoSuchAlgorithmException e) {
			Logger.logThrowable(e.getMessage());
		}
		return null;
	}

	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static char[] toHex(byte[] bytes) {
		final int nBytes = bytes.length;
		char[] result = new char[2 * nBytes];

		int j = 0;
		for (int i = 0; i < nBytes; i++) {
			// Char for top 4 bits
			result[j++] = hexDigits[(bytes[i] & 0xF0) >>> 4];
			// Bottom 4
			result[j++] = hexDigits[bytes[i] & 0x0F];
		}

		return result;
	}

}
