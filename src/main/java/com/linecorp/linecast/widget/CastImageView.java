/*
 * Image view sized to a video aspect ratio once one is set, and square otherwise.
 * setVideoWidthHeightRatio requests layout only when the value changes; onMeasure then measures
 * normally and replaces the result with the Rect from ViewDeformationUtils.getFittedSize. The
 * value -1 marks no ratio, so passing -1 returns the view to square mode.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.linecorp.videoplayer.util.ViewDeformationUtils;

public class CastImageView extends ImageView {

    private boolean portrait = false;
    private float videoWidthHeightRatio = -1.0f;

    public CastImageView(Context context) {
        super(context);
    }

    public CastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        requestLayout();
    }

    public void setVideoWidthHeightRatio(float videoWidthHeightRatio) {
        if (this.videoWidthHeightRatio != videoWidthHeightRatio) {
            this.videoWidthHeightRatio = videoWidthHeightRatio;
            requestLayout();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidthHeightRatio != -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            final Rect size = ViewDeformationUtils.getFittedSize(getMeasuredWidth(), getMeasuredHeight(), videoWidthHeightRatio);
            setMeasuredDimension(size.width(), size.height());

        } else {
            // The width spec is passed as the height spec and its size is used for both sides, so
            // the result is square.
            final int size = MeasureSpec.getSize(widthMeasureSpec);
            // Also writes the size into the layout params' height, which needs layout params to be
            // present when this is measured.
            getLayoutParams().height = size;
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(size, size);
        }
    }

}
