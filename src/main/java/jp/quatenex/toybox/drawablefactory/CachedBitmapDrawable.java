package jp.quatenex.toybox.drawablefactory;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawable of an image loaded by CacheManager. FrameRenderer draws it (frame by frame for an
 * animation); the key is the URL it was loaded from.
 */
public class CachedBitmapDrawable extends Drawable {

	/** Loop limit meaning "the repeat count of the image itself". */
	public static final int TRANSLUCENT = PixelFormat.TRANSLUCENT;

	/** Loop limit meaning "loop for ever". */
	public static final int OPAQUE = PixelFormat.OPAQUE;

	/**
	 * Frame bookkeeping of an animation (see FrameRenderer).
	 */
	public static final class AnimationState {
		public int frame;
		public long lastTime;
		public long startTime;
		public int count;
		public int opacity = TRANSLUCENT;
		public int alpha;
		public boolean running = true;

		public void reset() {
			frame = 0;
			lastTime = 0L;
			startTime = 0L;
			count = 0;
			alpha = 0;
		}
	}

	/**
	 * Told when an animation starts and when it has played its loops.
	 */
	public interface AnimationListener {
		void onStart();

		void onEnd();
	}

	final FactoryConstantState constantState;

	final String key;

	private final CacheManager factory;

	private final FrameRenderer renderer;

	AnimationListener animationState;

	DrawableListener listener;

	CachedBitmapDrawable(FactoryConstantState constantState, CacheManager factory, String key) {
		this.constantState = constantState;
		this.factory = factory;
		this.key = key;
		this.renderer = new FrameRenderer(this);
	}

	public CacheManager getFactory() {
		return factory;
	}

	public void setAnimationListener(AnimationListener listener) {
		this.animationState = listener;
	}

	public void clearListener() {
		listener = null;
	}

	@Override
	public void draw(Canvas canvas) {
		renderer.draw(canvas);
	}

	@Override
	protected void onBoundsChange(android.graphics.Rect bounds) {
		super.onBoundsChange(bounds);
		renderer.boundsDirty = true;
		renderer.shaderDirty = true;
	}

	@Override
	public int getIntrinsicWidth() {
		return constantState.intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return constantState.intrinsicHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		constantState.paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		constantState.paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public ConstantState getConstantState() {
		return constantState;
	}
}
