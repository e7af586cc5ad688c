/*
 * Multi-frame native bitmap that NBitmapFactory builds for GIF, APNG and SJPG files, reusing mId
 * and mBitmap from NBitmapSingle. Each frame is rendered into mBitmap by the native draw and then
 * drawn onto a canvas.
 */
package jp.quatenex.toybox.decoder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class NBitmapAnimation extends NBitmapSingle {
	
	private final int mDuration;
	private final int mImageCount;
	private final int mRepeatCount;

	// 基本機能はNBitmapSingleのものを使う。そこにインデックス指定バージョンのdrawMethodを追加する。
	public int drawWithIndex(int index, Canvas canvas, Rect src, Rect dst, Paint paint ) {
		int nResult =  NBitmapFactoryJNI.draw(mId, index, mBitmap);
		canvas.drawBitmap(mBitmap, src, dst, paint);
		
		// A native result of 0 is returned as 1; other values, including negative error codes,
		// pass through unchanged.
		if(nResult == 0) nResult = 1;
		return nResult;
	}
	
	/**
	 * Draws mBitmap as last rendered; pair it with updateWithIndex to render a frame once and draw
	 * it many times.
	 */
	public void drawCurrentFrame(Canvas canvas,Rect src, Rect dst, Paint paint) {
		canvas.drawBitmap(mBitmap, src, dst, paint);
	}
	
	public int updateWithIndex(int index) {
		return  NBitmapFactoryJNI.draw(mId, index, mBitmap);
	}
	
	@Override
	public void draw(Canvas canvas, Rect src, Rect dst, Paint paint) {
		// The plain draw always shows frame 0.
		drawWithIndex(0, canvas, src, dst, paint);
	}
	
	public int getDuration() {
		return this.mDuration;
	}
	
	public int getImageCount() {
		return this.mImageCount;
	}
	
	public int getRepeatCount() {
		return this.mRepeatCount;
	}

	NBitmapAnimation(int id, int width, int height, NConfig config,
			int imageCount, int duration, int repeatCount) {
		super(id, width, height, config);
		this.mImageCount = imageCount;
		this.mDuration = duration;
		this.mRepeatCount = repeatCount;
	}
}
