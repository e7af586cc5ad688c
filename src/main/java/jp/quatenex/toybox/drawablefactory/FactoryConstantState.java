package jp.quatenex.toybox.drawablefactory;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * What a CachedBitmapDrawable draws: the loaded image in its holder, or a plain bitmap or drawable
 * shown instead, with the paint, intrinsic size and tile modes.
 */
public final class FactoryConstantState extends Drawable.ConstantState {

	final BitmapHolder holder;

	Bitmap bitmap;

	Drawable drawable;

	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	int intrinsicWidth = -1;

	int intrinsicHeight = -1;

	Shader.TileMode tileModeX;

	Shader.TileMode tileModeY;

	FactoryConstantState(BitmapHolder holder) {
		this.holder = holder;
	}

	@Override
	public Drawable newDrawable() {
		return new CachedBitmapDrawable(this, null, null);
	}

	@Override
	public int getChangingConfigurations() {
		return 0;
	}
}
