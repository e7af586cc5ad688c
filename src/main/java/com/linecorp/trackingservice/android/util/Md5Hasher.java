/*
 * Returns the MD5 of a string as 32 lowercase hex digits, or null if hashing throws.
 */
package com.linecorp.trackingservice.android.util;

import java.security.MessageDigest;

public final class Md5Hasher {
	public static String md5Hex(String value){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(value.getBytes());
			byte byteData[] = md.digest();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < byteData.length; i++) {
				// The 0xff mask stops sign extension: byte -1 gives ff, not ffffffff.
				String hex = Integer.toHexString(0xff & byteData[i]);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				sb.append(hex);
			}

			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
