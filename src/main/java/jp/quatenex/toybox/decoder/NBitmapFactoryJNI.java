/*
 * Native entry points of the image decoder. The static initializer loads the libraries on first
 * use of the class unless NBitmapFactory already did so; if loading fails, each native call throws
 * UnsatisfiedLinkError.
 */
package jp.quatenex.toybox.decoder;

import android.graphics.Bitmap;

public class NBitmapFactoryJNI {
	
	static {
		if (NBitmapFactory.LOADED_NATIVE_LIBRARY == false) {
	        try {
	            System.loadLibrary("imgdecoder");
	            System.loadLibrary("imgdecoderjni");
	            NBitmapFactory.LOADED_NATIVE_LIBRARY = true;
	        } catch (Throwable e) {
	            // 失敗しても例外は投げない
	        	}
		}
	}
	
	// 共通
	static native int initGlobal(String Directory);
	static native int recycle(int nBitmapId);
	
	// Decode周り
	static native int decode(String filePath, NBitmapFactory.NOptions opt);

	// bitmap
	static native int draw(int nId, int index, int width, int height, int[] pixels);
	/**
	 * Renders frame index of native bitmap nId into outBitmap; the overload above takes explicit
	 * width, height and a pixel array instead.
	 */
	static native int draw(int nId, int index, Bitmap outBitmap);

	// filter
	static native int gaussianBlur(Bitmap src, Bitmap dst, int filterRadius);
	static native int fastBlur(Bitmap src, Bitmap dst, int filterRadius);
	
}
