/*
 * Draws a horizontal bar split into a yes colour and a no colour, showing only the part inside a
 * growing window and rounding the bar's outer corners. onSizeChanged places both coloured
 * rectangles from percent and the window from progress. setProgress moves only the window's edges
 * and redraws. onDraw clips to the window before painting both colours. The layout is mirrored for
 * right-to-left views, and yesOnLeft picks the edge the window grows from.
 */
package com.linecorp.linecast.ui.poll.windows.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public class CustomPercentView extends View {
    /**
     * Fraction of the width that is revealed, expected in 0..1. It is kept so onSizeChanged can
     * rebuild the window after a resize.
     */
    float progress;
    /**
     * Fraction of the width given to the yes colour. It is read only in onSizeChanged, so a new
     * value shows only after the next size change.
     */
    public float percent;
    Paint yesPaint;
    Paint noPaint;
    Rect yesRect;
    Rect noRect;
    Rect progressRect;
    RectF progressRectF;
    Path clipPath;
    public boolean yesOnLeft = true;

    public CustomPercentView(Context context) {
        super(context);
        init();
    }

    public CustomPercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        yesPaint = new Paint();
        yesPaint.setColor(getResources().getColor(R.color.poll_yes_bg));
        noPaint = new Paint();
        noPaint.setColor(getResources().getColor(R.color.poll_no_bg));

        yesRect = new Rect();
        noRect = new Rect();
        progressRect = new Rect();
        progressRectF = new RectF();
        clipPath = new Path();
    }

    /**
     * Before layout, getWidth() is 0, so the window is empty here; onSizeChanged later recomputes
     * it from the stored progress. Example: width 200 and progress 0.25 in left-to-right with
     * yesOnLeft give right = 50.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (ViewLayoutUtils.isViewRtl(this)) {
            if (!yesOnLeft) {
                progressRect.right = ((int) ((getWidth() * progress)));
            } else {
                progressRect.left = ((int) ((getWidth() - (getWidth() * progress))));
                progressRect.right = getWidth();
            }
        } else {
            if (yesOnLeft) {
                progressRect.right = ((int) ((getWidth() * progress)));
            } else {
                progressRect.left = ((int) ((getWidth() - (getWidth() * progress))));
                progressRect.right = getWidth();
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (ViewLayoutUtils.isViewRtl(this)) {
            noRect.top = 0;
            noRect.bottom = h;
            noRect.left = 0;
            // Example: w = 200 and percent 0.3 give no on [0,140] and yes on [140,200], so in
            // right-to-left the yes colour sits at the right edge.
            noRect.right = (int) ((w - percent * w));

            yesRect.top = 0;
            yesRect.bottom = h;
            yesRect.left = noRect.right;
            yesRect.right = w;

            progressRect.top = 0;
            progressRect.bottom = h;
            progressRect.left = yesOnLeft ? (int) (w - progress * w) : 0;
            progressRect.right = yesOnLeft ? w : (int) (progress * w);
            progressRectF.set(progressRect);
            // The rounded shape spans the full width, so only the bar's two outer ends are
            // rounded, not the moving edge of the window.
            progressRectF.left = 0;
            progressRectF.right = w;
        } else {
            yesRect.top = 0;
            yesRect.bottom = h;
            yesRect.left = 0;
            yesRect.right = (int) ((percent * w));

            noRect.top = 0;
            noRect.bottom = h;
            noRect.left = yesRect.right;
            noRect.right = w;

            progressRect.top = 0;
            progressRect.bottom = h;
            progressRect.left = yesOnLeft ? 0 : (int) (w - progress * w);
            progressRect.right = yesOnLeft ? (int) (progress * w) : w;
            progressRectF.set(progressRect);
            progressRectF.left = 0;
            progressRectF.right = w;
        }




        clipPath.reset();
        clipPath.addRoundRect(progressRectF, 10, 10, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping to the path and then to the window keeps their intersection, so each colour
        // shows only where it overlaps the revealed part.
        canvas.clipPath(clipPath);

        canvas.clipRect(progressRect);

        canvas.drawRect(yesRect, yesPaint);

        canvas.drawRect(noRect, noPaint);
    }
}
