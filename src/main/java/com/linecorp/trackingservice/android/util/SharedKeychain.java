/*
 * Reads a UUID stored in an encrypted JSON file on external storage and caches it in memory.
 * getCachedUuid takes a lock and, while nothing is cached, calls loadUuid. loadUuid reads the
 * file, decrypts it with AesDecryptor and takes the string under a fixed key from the top-level
 * JSON object. A null result is not cached, so each later call tries the file again.
 */
package com.linecorp.trackingservice.android.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SharedKeychain {
	private static final String logTag = "com.linecorp.trackingservice.android.util.h";
	private static final Object lock = new Object();

	private static String cachedUuid = null;
	
	private SharedKeychain() {}

	private static synchronized String loadUuid() {
		if(cachedUuid != null) {
			return cachedUuid;
		}
		
		cachedUuid = readKeychainUuid();
		Logger.debug(logTag, "loadFromSharedKeyChain uuid:" + cachedUuid);
		return cachedUuid;
	}
	
	public static String getCachedUuid() {
		synchronized (lock) {
			if (cachedUuid == null) {
				return loadUuid();
			}
			
			return cachedUuid;
		}		 
	}
	
	private static String readKeychainUuid() {
		String accountsKey = "com.linecorp.trident.uuid";
		String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZW4U99SQQ3.com.linecorp.trident.shared";
		String fileName = "com.linecorp.trident.keychain";
		
		File file = new File(fileDir, fileName);
		
		if (!file.exists()) {
			return null;
		}
		
		byte[] inputData = new byte[(int) file.length()];
		
		RandomAccessFile randomAccessFile = null;
		
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			randomAccessFile.readFully(inputData);
			
			// A null result, from an unloaded library or failed decryption, skips parsing and
			// falls through to return null.
			byte[] decryptedData = AesDecryptor.getInstance().decrypt(inputData);
			
			if (decryptedData != null) {
				String jsonString = new String(decryptedData);
				
				// If the text is not a JSON object, the cast throws ClassCastException, which is
				// not caught here.
				JSONObject accounts = (JSONObject) new JSONTokener(jsonString).nextValue();
				
				return accounts.getString(accountsKey);
			}
			
		} catch (JSONException e) {
			Logger.error(logTag, "Failed to parse json data. " + e);
		} catch (IOException e) {
			Logger.error(logTag, "Failed to read file. " + e);
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException ignored) {
				}
			}
		}
		
		return null;
	}
}
