/*
 * Entry point to the native image decoder. explicitLoadNativeLibrary loads the two libraries and
 * sets the shared loaded flag, and setTmepDirectory initializes the native side. decodeFile runs
 * the native decode into an NOptions object, checks the result code and builds an NBitmapSingle or
 * NBitmapAnimation from the out fields.
 */
package jp.quatenex.toybox.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * 画像デコードを行うクラス
 */
public class NBitmapFactory {

    public static volatile boolean LOADED_NATIVE_LIBRARY = false;

    /**
     * ライブラリをロードする。
     * loadLibraryが例外ならlibを直接ロードしてみる
     */
    public static void explicitLoadNativeLibrary(Context context) {
        // A null context skips loading entirely, even though the first attempt does not use it;
        // once the flag is set, later calls do nothing.
        if (context != null && !LOADED_NATIVE_LIBRARY) {
            try {
                System.loadLibrary("imgdecoder");
                System.loadLibrary("imgdecoderjni");
                LOADED_NATIVE_LIBRARY = true;
            } catch (Throwable e) {
                try {
                    // The fallback loads lib<name>.so files by absolute path from the app's native
                    // library directory; if this fails too, the error is ignored and the flag
                    // stays false.
                    String appDir = context.getApplicationInfo().nativeLibraryDir;
                    System.load(appDir + "/libimgdecoder.so");
                    System.load(appDir + "/libimgdecoderjni.so");
                    LOADED_NATIVE_LIBRARY = true;
                } catch (Throwable e2) {
                    // 失敗しても例外は投げない
                }
            }
        }
    }
	
	/**
	 * Gif, Png, SJPG用のテンポラリーディレクトリの設定を行う。<br>
	 * 
	 * @param dirPath
	 *  テンポラリーディレクトリのパス。
	 * @throws Exception
	 *  ネイティブの初期化に失敗した場合
	 */
	public static void setTmepDirectory(String dirPath) throws Exception {
		
		// 終端が"/"でなければ"/"を加える。
		if (!(dirPath.endsWith("/"))) {
			// For example, tmp becomes tmp/, while tmp/ is left as is.
			dirPath += "/";
		}
		
		try {
			// Only a thrown Throwable, such as UnsatisfiedLinkError, becomes an Exception; the
			// returned int is discarded.
			NBitmapFactoryJNI.initGlobal(dirPath);
		} catch (Throwable th) {
			throw new Exception(th);
		}
	}

	/**
	 * filePathが示すファイルのデコードを行う。
	 * @param 	filePath	: ファイルのフルパス
	 * @return	NBitmap		: デコード結果のNBitmap.javaで定義されているクラスのモデル
	 * @throws 	Exception 				; ファイルのエラー系エラーなどnativeからのerrorをまとめたもの。
	 * @sa 		throwIfError
	 *  
	 */
	public static NBitmap decodeFile(String filePath) throws Exception {
		return NBitmapFactory.decodeFile(filePath, null);
	}

	/**
	 * filePathが示すファイルのデコードを行う。
	 * @param 	filePath: ファイルのフルパス
	 * @param 	opt 	: デコードオプション。属性はフレームワークBitmapFactoryのものとだいたい同じ。
	 * @return	NBitmap : デコード結果のNBitmap.javaで定義されているクラスのモデル
	 * @throws 	Exception 				; ファイルのエラー系エラーなどnativeからのerrorをまとめたもの。
	 * @sa 		throwIfError
	 */
	public static NBitmap decodeFile(String filePath, NOptions opt) throws Exception {
		
		// Without caller options a fresh NOptions is used, so its out fields cannot be read
		// afterwards and inDensity stays 0.
		NOptions o = (opt != null ? opt : new NOptions());
		
		try {
			// デコードを行う。
			
			int nResult = NBitmapFactoryJNI.decode(filePath, o);
	        
	        NBitmapErrorChecker.throwIfError(nResult); // errorがあれば例外をthrowし処理を打ち切る。
			
			// 0. まずtypeの確定
			NBitmap.NType t = NBitmap.NType.convertToType(o.outType);
			
			// minetypeの設定
			o.outMimeType = t.getMimeType();
			
			// A bounds-only call returns null, with the type, mime type and size out fields left
			// in o for the caller.
			if(o.inJustDecodeBounds) { return null; } // サイズ取得のみならここでdecode終了
			
			// 1. NBitmapSingle, Animationの作成
			NBitmap result = null;
			NBitmap.NConfig config = NBitmap.NConfig.convertFromCode(o.outFormat);
			switch (t) {
				case JPG:
					// bitmapの作成
					result = new NBitmapSingle(nResult, o.outWidth, o.outHeight, config);
					break;
				case GIF: case APNG: case SJPG:
					// アニメ画像を作成
					result = new NBitmapAnimation(nResult, o.outWidth, o.outHeight, config, o.outImageCount, o.outDuration, o.outRepeatCount);
					break;
				default: // どれにも当てはまらない = error
					// The native id is released because no NBitmap will own it; this Exception is
					// then wrapped again by the catch below.
					NBitmapFactoryJNI.recycle(nResult);
					throw new Exception("Has not decoder this file.");
			}
			
			result.setDensity(o.inDensity);
			return result;
		} catch (Throwable th) {
			throw new Exception(th);
		}
	}
	
	@Keep 
	static public class NOptions {
		@Keep public boolean inJustDecodeBounds;
		@Keep public Bitmap inBitmap;
		@Keep public boolean inDither;
		@Keep public int inSampleSize;
		@Keep public NBitmap.NConfig inPreferredConfig;
		@Keep public int inDensity;
		@Keep public int inTargetDensity;
		@Keep public int inScreenDensity;
		@Keep public boolean inScaled;
		@Keep public long inMaxMemory;
		@Keep public int inTargetDecoders;
		
		@Keep public int    outWidth;
		@Keep public int    outHeight;
		@Keep public int    outFormat;		//  0 : ARGB8888, 1 : RGB565
		@Keep public int    outImageCount;
		@Keep public int    outDuration;
		@Keep public int    outRepeatCount;
		@Keep public int    outType;		//  0: jpg, 1: gif, 2 : apng
		@Keep public String outMimeType;	//  image/gif, image/jpeg など
		
		
		@Keep public boolean mCancel;
		@Keep private byte[] mRequestCancel = new byte[1];
		
		public void requestCancelDecode() {
			mRequestCancel[0] = 1;
		}
		
		/**
		 * Bit flags that can be OR-ed, for example DECODER_JPEG | DECODER_GIF = 3;
		 * DECODER_JPEG_PROGRESSIVE is 0x09 and includes the DECODER_JPEG bit, and DECODER_ALL is
		 * 0.
		 */
		static public int DECODER_ALL 			= 0x00;
		static public int DECODER_JPEG 			= 0x01;
		static public int DECODER_GIF			= 0x02;
		static public int DECODER_APNG			= 0x04;
		static public int DECODER_JPEG_PROGRESSIVE = DECODER_JPEG | 0x08;
		
		static public int DECODER_SJPEG         = 0x10;
		
	}
	
	
	
}
