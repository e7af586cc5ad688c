/*
 * Static blur helpers that run the native filters from src into dst and return true only when the
 * native call returns 0. Any Throwable, such as UnsatisfiedLinkError when the library is not
 * loaded, yields false.
 */
package jp.quatenex.toybox.decoder;

import android.graphics.Bitmap;

/**
 * 
 * 拡張ライブラリを使ってBitmapのフィルター処理をするクラス。
 *
 */
public class BitmapFilter {

	/**
	 * ガウシアンアルゴリズムを使ってブラー処理する。
	 */
	public static boolean gaussianBlur(Bitmap src, Bitmap dst, int filterRadius) {

		try {
			int nResult = NBitmapFactoryJNI.gaussianBlur(src, dst, filterRadius);
			return nResult == 0? true : false;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * ブラー処理する。
	 */
	public static boolean fastBlur(Bitmap src, Bitmap dst, int filterRadius) {

		try {
			int nResult = NBitmapFactoryJNI.fastBlur(src, dst, filterRadius);
			return nResult == 0? true : false;
		} catch (Throwable e) {
			return false;
		}
	}
	
	private BitmapFilter() {
		
	}
	
}
