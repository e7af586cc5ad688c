/*
 * Shows an image through a matrix built from two parts. baseMatrix fits and centres the drawable
 * in the view, and is rebuilt on each drawable or size change. zoomMatrix holds the user's pinches
 * and drags. applyMatrix() combines the two into drawMatrix after every change. scale follows the
 * zoom so pinches can be clamped, and dragging only moves the image while scale is above 1.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that the user can pinch to zoom (1x to 3x) and drag while zoomed. The image is fitted
 * to the view at scale 1; every scale change is reported to the OnScaleMatrixListener.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnScaleMatrixListener {
        void onScaleMatrixChanged(float scale);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * baseMatrix fits the image, zoomMatrix holds the user's changes, and drawMatrix is their
     * combination handed to the ImageView.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private OnScaleMatrixListener onScaleMatrixListener;
    /**
     * Always equals the scale held in zoomMatrix, because each pinch applies only the ratio
     * between the new and old scale.
     */
    private float scale = MIN_SCALE;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at 2.5 a pinch factor of 1.5 asks for 3.75, which is clamped to 3, so
                // zoomMatrix scales by 3/2.5 = 1.2 around the fingers' focus.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                if (onScaleMatrixListener != null) {
                    onScaleMatrixListener.onScaleMatrixChanged(scale);
                }
                return true;
            }
        });
    }

    public void setOnScaleMatrixListener(OnScaleMatrixListener listener) {
        this.onScaleMatrixListener = listener;
    }

    /**
     * Back to the fitted image at scale 1.
     */
    public void resetZoom() {
        scale = MIN_SCALE;
        zoomMatrix.reset();
        applyMatrix();
        if (onScaleMatrixListener != null) {
            onScaleMatrixListener.onScaleMatrixChanged(scale);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Java sets fields only after the super constructor returns, and the super constructor can
        // already set a drawable. At that point baseMatrix is still null, so fitting waits until
        // it exists.
        if (baseMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the image to the new size; the zoom is kept as it was.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so a pinch is recognised before drag
        // handling.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is skipped during a pinch and at scale 1. lastX and lastY are still
                // updated so the next drag starts without a jump.
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, tracking continues from a finger that stays down, so the
                // image does not jump to the lifted finger's position.
                int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remainingIndex);
                lastY = event.getY(remainingIndex);
                break;
        }
        // While zoomed the view keeps the gesture, so a pager around it does not turn the page.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // With no drawable, a zero-size view or an image of unknown size, baseMatrix stays the
        // identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Zoom is concatenated after the base fit, so it acts in view coordinates, matching the
        // focus points and finger offsets it was built from.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
