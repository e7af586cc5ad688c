/*
 * Hashes bytes with the named MessageDigest algorithm and returns the result as hex text. Null
 * bytes throw, and an unknown algorithm returns an empty string.
 */
package jp.quatenex.common.android.notice.util2.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.quatenex.common.android.notice.util2.codec.HexEncoder;

public final class DigestUtil {

	public static String digest2(String algorithm, byte[] bytes) {

		if (bytes == null) {
			throw new NullPointerException("str is null");
		}

		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return HexEncoder.toHex(md.digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			return "";
		}

	}

}
