/*
 * Decrypts bytes with AES/CBC/PKCS5Padding, deriving a 32-byte key and the IV from a key string
 * and seed supplied by NativeAdapter through repeated SHA1 hashing. getInstance builds the Cipher
 * and MessageDigest held in static fields and returns null while either is missing. decrypt uses
 * those shared objects and returns null when the native library is not loaded or any step throws.
 */
package com.linecorp.trackingservice.android.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
	private static final String logTag = "com.linecorp.trackingservice.android.util.a";
	private static final Object lock = new Object();
	private static AesDecryptor instance = null;

	private static Cipher cipher = null;
	private static MessageDigest digest = null;
	
	private AesDecryptor() {
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			digest = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
			Logger.error(logTag, "Exception happens:" + e);
			cipher = null;
			digest = null;
		}
	}
	
	public static AesDecryptor getInstance() {
		synchronized(lock) {
			if (instance == null) {
				instance = new AesDecryptor();
			}
			// After a failed construction the instance is dropped, so this call returns null and
			// the next call tries again.
			if (cipher == null || digest == null) {
				instance = null;
			}
			return instance;
		}
	}

	public static byte[] decrypt(byte[] data) {
		try {
			if (!NativeAdapter.isLoaded()) {
				return null;
			}
			 
			int count = 5;
			byte[] sKey_ = null;
			byte[] bKey = null;
			byte[] sIv_ = null;
			int numKey = 32;
			int numIv = 0;
			MessageDigest mDigest = digest;
			int sizeIv = cipher.getBlockSize();
			
			byte[] sKey = NativeAdapter.getSeed();
			String key_ = NativeAdapter.getKey();
			bKey = key_.getBytes();
			 
			byte[] materials = new byte[numKey];
			byte[] salt = new byte[sizeIv];
			
			// Derive key and IV from the native key and seed with repeated SHA1 rounds
			if (bKey != null) {
				byte[] digestVal = null;
				int collectedKeys = 0;
				int offset_materials = 0;
				
				// SHA1 yields 20 bytes per round. Round one fills key bytes 0 to 19. Round two,
				// which hashes the previous digest first, fills the last 12 key bytes and the
				// first 8 of the 16 IV bytes. Round three fills the last 8 IV bytes, and the loop
				// ends.
				while (true) {
					mDigest.reset();
		
					if (collectedKeys > 0) {
						mDigest.update(digestVal);
					}
					
					mDigest.update(bKey); 
					
					if (sKey != null) {
						// Only the first 8 seed bytes are mixed in; a shorter seed throws, and
						// decrypt returns null.
						mDigest.update(sKey, 0, 8);
					}
					
					digestVal = mDigest.digest();
					
					// Four more hashes of the digest follow, so each round hashes count times in
					// all.
					for (int j = 1; j < count; j++) {
						mDigest.reset();
						mDigest.update(digestVal);
						digestVal = mDigest.digest();
					}
		
					int offset_digest = 0;
		
					if (numKey > 0) {
						while (true) {
							if (numKey == 0) {
								break;
							}
							if (offset_digest == digestVal.length) {
								break;
							}
		
							materials[offset_materials++] = digestVal[offset_digest++];
							numKey--;
						}
					}
		
					if (sizeIv > 0 && offset_digest != digestVal.length) {
						while (true) {
							if (sizeIv == 0) {
								break;
							}
							if (offset_digest == digestVal.length) {
								break;
							}
		
							salt[numIv++] = digestVal[offset_digest++];
							sizeIv--;
						}
					}
		
					collectedKeys++;
					if ((numKey == 0) && (sizeIv == 0)) {
						break;
					}
				}
		
				// Zeroes the last digest, whose bytes were copied into the key and IV.
				for (int t = 0; t < digestVal.length; t++) {
					digestVal[t] = 0;
				}
			}
			
			sKey_ = materials;
			sIv_ = salt;
			
			SecretKeySpec skeySpec = new SecretKeySpec(sKey_, "AES");
			IvParameterSpec iv = new IvParameterSpec(sIv_);

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			
			byte[] encrypted = cipher.doFinal(data);
			
			return encrypted;
		} catch (Exception e) {
			Logger.error(logTag, "Exception happens:" + e);
			return null;
		}
	}
}
