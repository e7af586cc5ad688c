/*
 * Draws a progress bar for a ViewPager: a filled rectangle whose length is a fraction of the
 * view's width, growing from the start edge, which is the right edge in RTL. The view's background
 * shows the unfilled color and the paint holds the bar color. After setViewPager, each page
 * selection computes a target fraction, either from an optional calculator or as (current page +
 * 1) / page count. A ValueAnimator then moves the drawn fraction from its current value to that
 * target over the configured duration, redrawing on every frame.
 */
package com.linecorp.linecast.ui.common.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.util.ViewLayoutUtils;

public class
ContinuousLinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Maps the zero-based current page and the adapter's page count to the bar's fill fraction.
     * The result becomes the animation target, and 1.0 draws a full-width bar.
     */
    public interface PageProgressCalculator {
        float calculate(int currentPage, int pageCount);
    }

    private Paint paint;
    private int duration;
    /**
     * Fraction currently drawn, updated on every animation frame. targetProgress is the end value
     * of the animation in flight and is used to avoid restarting toward the same value.
     */
    private float progress = 0.0f;
    private float targetProgress = 0.0f;

    private ValueAnimator progressAnimator;
    private ViewPager viewPager;
    private PageProgressCalculator calculator = null;

    public ContinuousLinePageIndicator(@NonNull Context context) {
        super(context);
        // Default in milliseconds. readAttributes overwrites it from the layout attribute, falling
        // back to the same 500.
        duration = 500;
        this.readAttributes(context, null, 0, 0);
    }

    public ContinuousLinePageIndicator(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        duration = 500;
        this.readAttributes(context, attrs, 0, 0);
    }

    public ContinuousLinePageIndicator(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        duration = 500;
        this.readAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContinuousLinePageIndicator(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        duration = 500;
        this.readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCalculator(PageProgressCalculator calculator) {
        this.calculator = calculator;
    }

    /**
     * Creates the bar paint and reads the styleable indexes: 1 becomes the view background (gray
     * by default), 2 the bar color (white by default) and 0 the animation duration. Any exception
     * while reading is swallowed and leaves whatever was set before it, and recycle runs in every
     * case.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray attributes = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.ContinuousLinePageIndicator, defStyleAttr, defStyleRes);

        if (attributes != null) {
            try {
                int eachPaintColor = attributes.getColor(1, Color.GRAY);
                int currentPaintColor = attributes.getColor(2, Color.WHITE);
                this.duration = attributes.getInt(0, 500);

                this.setBackgroundColor(eachPaintColor);
                this.paint.setColor(currentPaintColor);
            } catch (Exception ex) {
                // do nothing
            } finally {
                attributes.recycle();
            }
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Truncated to whole pixels. For example, a width of 400 and progress 0.5 give a 200 px
        // bar.
        final int width = (int) ((float) getWidth() * this.progress);

        // In RTL the bar is anchored to the right edge, so its left edge is the full width minus
        // the filled length.
        if (ViewLayoutUtils.isViewRtl(this)) {
            float rectLeft = getWidth() - width;
            canvas.drawRect(rectLeft, 0.0f, getWidth(), getHeight(), paint);
        } else {
            float rectLeft = 0.0f;
            canvas.drawRect(rectLeft, 0.0f, width, getHeight(), paint);
        }
    }

    /**
     * Dragging does not move the bar; it changes only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        this.animateToCurrentPage();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
    }

    public void setForegroundColor(@ColorInt int color) {
        this.paint.setColor(color);
        invalidate();
    }

    /**
     * Moves the listener from the old pager to the new one and restarts the bar from empty,
     * animating to the new pager's current page. Passing null only detaches.
     */
    public void setViewPager(ViewPager viewPager) {

        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);

        }

        this.viewPager = viewPager;

        if (this.viewPager != null) {
            this.progress = 0.0f;
            this.viewPager.addOnPageChangeListener(this);

            this.animateToCurrentPage();
        }

    }

    private void animateToCurrentPage() {

        // Without a pager or adapter there is no page count, so the bar keeps its current
        // progress.
        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }

        float targetRate;
        if (this.calculator != null) {
            targetRate = this.calculator.calculate(this.viewPager.getCurrentItem(), this.viewPager.getAdapter().getCount());
        } else {
            // Counts the current page as done. Index 1 of 4 pages gives (1+1)/4 = 0.5, the last
            // page gives 1.0, and an empty adapter gives a full bar rather than dividing by zero.
            targetRate = this.viewPager.getAdapter().getCount() == 0 ? 1.0f : (float) (this.viewPager.getCurrentItem() + 1) / this.viewPager.getAdapter().getCount();
        }


        // A running animation toward the same target is left alone, so repeated selections don't
        // restart it. A different target cancels it, and the new animation starts from the partly
        // animated progress, keeping the bar continuous.
        if (this.progressAnimator != null) {
            if (this.progressAnimator.isRunning()) {
                if (targetRate == this.targetProgress) {
                    return;
                } else {
                    this.progressAnimator.cancel();
                }
            }
        }

        this.targetProgress = targetRate;
        this.progressAnimator = ValueAnimator.ofFloat(this.progress, targetRate);
        this.progressAnimator.setFloatValues(this.progress, targetRate);
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the value that onDraw reads, then requests a redraw.
                progress = (float) animation.getAnimatedValue();

                invalidate();
            }
        });

        // Read at each start, so setDuration affects only later animations.
        this.progressAnimator.setDuration(this.duration);
        this.progressAnimator.start();
    }

}
