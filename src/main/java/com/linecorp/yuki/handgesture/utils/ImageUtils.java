/*
 * Converts camera frames in NV21 YUV layout to Bitmaps and builds the Matrix that maps a frame,
 * optionally rotated, onto a 300x300 square. yuvToBitmap keeps its RenderScript objects in static
 * fields shared by all calls. They are created on the first call, sized by that call's width and
 * height. When any step throws, it falls back to a JPEG encode and decode. The native methods are
 * implemented in native code.
 */
package com.linecorp.yuki.handgesture.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageUtils {

	private static RenderScript renderScript;
	private static Allocation yuvInput;
	private static Allocation rgbaOutput;
	private static ScriptIntrinsicYuvToRGB yuvToRgbScript;

	/**
	 * Steps are post-concatenated, so they apply in order. With a nonzero rotation the frame's
	 * center moves to the origin, is rotated, is scaled so the rotated extent fills 300x300, and
	 * then moves to the square's center. With rotation 0 only the scale applies, mapping
	 * (0,0)-(srcW,srcH) onto (0,0)-(300,300). Example: 640x480 at 90 translates by (-320,-240),
	 * rotates, swaps to 480x640, scales by (0.625, 0.46875) and translates by (150,150).
	 */
	public static Matrix buildTransformMatrix(int srcW, int srcH, int rotation) {
		int tarSize = 300;
		Matrix matrix = new Matrix();
		if (rotation != 0) {
			matrix.postTranslate(-srcW /2.0f, -srcH / 2.0f);
			matrix.postRotate(rotation);
		}

		// a rotation of 90 or 270 degrees swaps width and height
		boolean inSideChanged = (Math.abs(rotation) + 90) % 180 == 0;

		int inSideWidth = inSideChanged ? srcH : srcW;
		int inSideHeight = inSideChanged ? srcW : srcH;

		if (inSideWidth != tarSize || inSideHeight != tarSize) {
			matrix.postScale(tarSize * 1.0f/ inSideWidth, tarSize * 1.0f/inSideHeight);
		}

		if (rotation != 0) {
			matrix.postTranslate(tarSize / 2.0f, tarSize / 2.0f);
		}

		return matrix;
	}

	/**
	 * Both paths read frameData as NV21 of width x height. The reflective lookups throw where YUV
	 * pixel elements or the intrinsic are missing, sending control to the catch block. Any other
	 * exception in the try block lands there as well. That block compresses the whole area to JPEG
	 * at quality 90 and decodes it back.
	 */
	public static Bitmap yuvToBitmap(byte[] frameData, int width, int height, Context context) {
		Rect area = new Rect(0, 0, width, height);
		Bitmap result = null;
		try {
			Class.forName("android.renderscript.Element$DataKind").getField("PIXEL_YUV");
			Class.forName("android.renderscript.ScriptIntrinsicYuvToRGB");
			// One-time setup: the input is a typed NV21 YUV allocation and the output an RGBA_8888
			// allocation, both sized from this call's width and height.
			if (renderScript == null) {
				renderScript = RenderScript.create(context);
				yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

				Type.Builder tb = new Type.Builder(renderScript, Element.createPixel(renderScript,
						Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
				tb.setX(width);
				tb.setY(height);

				//x, y: the number of elements present in a particular dimension.
				tb.setMipmaps(false);
				tb.setYuvFormat(ImageFormat.NV21);
				yuvInput = Allocation.createTyped(renderScript, tb.create(), Allocation.USAGE_SCRIPT);

				Type.Builder tb2 = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
				tb2.setX(width);
				tb2.setY(height);
				tb2.setMipmaps(false);
				rgbaOutput = Allocation.createTyped(renderScript, tb2.create(), 0);
			}

			// Copies the frame in, runs the intrinsic over every output element, then copies the
			// RGBA pixels into a new result bitmap.
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			yuvInput.copyFrom(frameData);
			yuvToRgbScript.setInput(yuvInput);
			yuvToRgbScript.forEach(rgbaOutput);
			rgbaOutput.copyTo(result);
		} catch (Exception e) { // ClassNotFoundException, NoSuchFieldException
			YuvImage img = new YuvImage(frameData, ImageFormat.NV21, width, height, null);
			ByteArrayOutputStream opts = new ByteArrayOutputStream();
			img.compressToJpeg(area, 90, opts);
			byte[] bytes = opts.toByteArray();
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}

		return result;
	}


	public static native boolean YUV420SPToBitmapNativeWithScale(byte[] data, Bitmap bmp, int width, int height, int rotation);

	public static native boolean YUV420SPToARGB8888NativeWithScale(byte[] data, int[] pixelData, int width, int height, int rotation);

	public static native boolean YUV420SPToARGB8888Native(byte[] data, int[] pixelData, int width, int height);

	public static native boolean putImage2Buffer(Bitmap bmp, ByteBuffer bytebuff);

}
