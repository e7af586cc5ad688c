/*
 * Loads a native library once when the class initializes and records whether that worked. It
 * exposes two native methods that return a key string and seed bytes.
 */
package com.linecorp.trackingservice.android.util;

public final class NativeAdapter {

	private static final String logTag = NativeAdapter.class.getSimpleName();
	
	static {
		try {
			System.loadLibrary("line-game-growthy-android");
			NativeAdapter.libraryLoaded = true;
		} catch (Error e) {
			NativeAdapter.libraryLoaded = false;
			Logger.debug(logTag, e.getMessage());
		} catch (Exception e) {
			NativeAdapter.libraryLoaded = false;
			Logger.debug(logTag, e.getMessage());
		}
	}

	/**
	 * Has no initializer, so the value set by the static block above is not overwritten.
	 */
	private static boolean libraryLoaded;

	public static boolean isLoaded() {
		Logger.debug(logTag, "Loaded : " + libraryLoaded);
		return libraryLoaded;
	}

	public static native String getKey();
	public static native byte[] getSeed();

	private NativeAdapter() {
	}
}
