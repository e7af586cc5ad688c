/*
 * Slides the drawn image up and down without end and clips it to a rounded rectangle.
 * onSizeChanged works out the travel range from the view size and restarts an ObjectAnimator. The
 * animator drives currentDy through setCurrentDy, which invalidates the view. onDraw shifts the
 * image by currentDy and then composites a rounded-rect mask over it. Window visibility starts and
 * stops the animator, so it runs only while the window is visible.
 */
package com.linecorp.linecast.ui.common.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.linecorp.linecast.ViewIds;

public class TranslateImageView extends AppCompatImageView {
    private Paint paint;

    private Paint maskPaint;

    /**
     * In pixels; 80 unless a corner-radius attribute overrides it.
     */
    private int cornerRadius;

    private int currentDy = 0;

    /**
     * Equals (w - h) / 2; startOffset is its negative, and the animator swings currentDy between
     * the two.
     */
    private int travel = 0;

    private int startOffset = 0;

    /**
     * Milliseconds for one pass in one direction.
     */
    private int duration = 5000;

    private RectF bounds = new RectF();

    private ObjectAnimator animator;

    public TranslateImageView(Context context) {
        super(context);

        initAttributes(context, null);
    }

    public TranslateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Set before the attributes are read so that an attribute value overrides it.
        cornerRadius = 80;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.TranslateImageView);

            if (typedArray != null) {
                int indexCount = typedArray.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    int attr = typedArray.getIndex(i);

                    switch (attr) {
                        case 0: // duration
                            duration = typedArray.getInt(attr, duration);
                            break;

                        case 1: // corner radius
                            cornerRadius = typedArray.getDimensionPixelSize(attr, cornerRadius);
                            break;

                        default:
                            break;
                    }
                }

                // Hands the array back to the pool; it must not be read after this call.
                typedArray.recycle();
            }
        }

        maskPaint = new Paint();
        // DST_IN keeps the image pixels only where the layer drawn with this paint is opaque, so
        // the round rect acts as a mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, w 400 and h 200 give travel 100 and startOffset -100, so the image moves
        // between -100 and +100 px; a square view gives 0, and nothing animates.
        travel = (w - h) / 2;
        startOffset = -travel;

        bounds.set(0, 0, w, h);

        // startAnimation builds an animator only when none exists, so the old one is dropped first
        // to pick up the new range.
        stopAnimation();
        startAnimation();
    }

    private void startAnimation() {
        // Since startOffset is -travel, both are zero together, which happens when width equals
        // height.
        if (startOffset != 0 && travel != 0) {
            if (animator == null) {
                // Animates the "currentDy" property by reflection through setCurrentDy, which must
                // stay public for the lookup to find it.
                animator = ObjectAnimator.ofInt(this, "currentDy", startOffset, travel);
                animator.setDuration(duration);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                // REVERSE makes each repeat run back the other way, so a full cycle lasts twice
                // the duration.
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.start();
            }
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next startAnimation builds a fresh animator that starts from
            // startOffset.
            animator = null;
        }
    }

    // Called by the animator through the "currentDy" property.
    public void setCurrentDy(int currentDy) {
        this.currentDy = currentDy;

        invalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer holds the shifted image so that the mask affects only this view's
        // pixels.
        int imageLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.save();
        canvas.translate(0, currentDy);
        super.onDraw(canvas);
        // Pops the translation so the mask is drawn unshifted.
        canvas.restore();

        // When this layer is popped it is blended onto the image layer through maskPaint's DST_IN
        // mode.
        canvas.saveLayer(null, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        // Pops both layers: the mask blends into the image layer, and that layer then draws onto
        // the canvas.
        canvas.restoreToCount(imageLayer);
    }
}
