/*
 * Converts a byte array to lower-case hex text, two characters per byte; an empty array gives "".
 */
package jp.quatenex.common.android.notice.util2.codec;

/**
 * Lower-case hexadecimal text of bytes, two characters per byte.
 */
public final class HexEncoder {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private HexEncoder() {
	}

	public static String toHex(byte[] bytes) {
		char[] result = new char[bytes.length * 2];
		int j = 0;
		for (byte b : bytes) {
			// Masking drops the sign of the byte: 0xA1 (-95) gives index 10, 'a', then 1, '1', so
			// "a1".
			result[j++] = DIGITS[(b & 0xF0) >>> 4];
			result[j++] = DIGITS[b & 0x0F];
		}
		return new String(result);
	}
}
