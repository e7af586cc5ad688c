/*
 * Interface for bitmaps decoded by the native decoder, offering a Bitmap-like API plus a native id
 * and a draw method. The NType and NConfig enums translate the integer codes the native decode
 * writes into NOptions.outType and outFormat, and NConfig also converts to and from Bitmap.Config.
 */
package jp.quatenex.toybox.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

/***
 * Bitmapがnativeメモリ上に確保されている場合、フレームワークのBitmapと互換性のなくなってしまうので
 * 独自のBitmapクラスとなる。このクラスはそのIFを定義する。
 */
public interface NBitmap {
	
	@Keep
	public enum NType {
		JPG (0, "image/jpeg"),
		GIF (1, "image/gif"),
		APNG(2, "image/apng"),
		SJPG(3, "image/sjpeg"),
		UNKNOWN(-1, "unknown");
		
		@Keep
		private int mCode;
		private String mMimeType;
		
		public String getMimeType() {
			return this.mMimeType;
		}
		
		public static NType convertToType(int code) {
			// Linear scan over the values; a code with no match, such as 7, gives UNKNOWN, which
			// NBitmapFactory.decodeFile treats as undecodable.
			NType c = NType.UNKNOWN;
			NType[] configs = NType.values();
			for (int i = 0; i < configs.length; i++) {
				if (configs[i].mCode == code) {
					c = configs[i];
					break;
				}
			}
			
			return c;
		}
		
		private NType(int code, String mime) {
			this.mCode = code;
			this.mMimeType = mime;
		}
	}
	
	@Keep
	public enum NConfig {
		ARGB_8888(0, 32),
		RGB_565(1, 16);
		
		public static NConfig convertFromCode(int code) {
			// Unlike NType, an unmatched code falls back to ARGB_8888 rather than to a failure
			// value.
			NConfig c = NConfig.ARGB_8888;
			NConfig[] configs = NConfig.values();
			for (int i = 0; i < configs.length; i++) {
				if (configs[i].mCode == code) {
					c = configs[i];
					break;
				}
			}
			
			return c;
		}
		
		public static NConfig convertFromBitmapConfig(Bitmap.Config config) {
			NConfig result = null;
			
			// Only ARGB_8888 and RGB_565 convert; every other config throws RuntimeException, and
			// a null config throws NullPointerException from the switch.
			switch (config) {
				
			case ARGB_8888:
				result = ARGB_8888; break;
			case RGB_565:
				result = RGB_565; break;
			case ALPHA_8:
				throw new RuntimeException("Fail convert ALPHA_8 to NBitmap.Config.");
			case ARGB_4444:
				throw new RuntimeException("Fail convert ARGB_4444 to NBitmap.Config.");
			default:
				throw new RuntimeException("Fail convert to NBitmap.Config.");
			}
			
			return result;
			
		}
		
		public Bitmap.Config convertToBitmapConfig() {
			Bitmap.Config result;
			
			switch (this) {
			case ARGB_8888:
				result = Bitmap.Config.ARGB_8888;
				break;
			case RGB_565:
				result = Bitmap.Config.RGB_565;
				break;
			default:
				result = Bitmap.Config.ARGB_8888;
				break;
			}
			
			return result;
		}
		
		@Keep private int mCode;
		private int mBitPerPixel;
		
		private NConfig(int code, int bitPerPixel) {
			this.mCode = code;
			this.mBitPerPixel = bitPerPixel;
		}
		
		/**
		 * Bits per pixel; for example, a 100x100 ARGB_8888 image holds 100*100*32/8 = 40000 bytes
		 * of pixels.
		 */
		public int getBitPerPixel() {
			return this.mBitPerPixel;
		}
	}
	
	public boolean isMutable();
	public int getWidth();
	public int getHeight();
	public  int getScaledWidth(int density);
	public  int getScaledWidth(DisplayMetrics metrics);
	public  int getScaledWidth(Canvas canvas);
	public  int getScaledHeight(int density);
	public  int getScaledHeight(DisplayMetrics metrics);
	public  int getScaledHeight(Canvas canvas);
	public boolean isRecycled();
	public int getRowBytes();
	public  int getByteCount();
	public  boolean hasAlpha();
	public Bitmap.Config getConfig();
	public  void setDensity(int density);
	public  int getDensity();
	public  int getNativeId();
	public  BitmapShader createBitmapShader(Shader.TileMode tileX, Shader.TileMode tileY);
	public  void recycle();
	public void draw(Canvas canvas, Rect src, Rect dst, Paint paint);
}
