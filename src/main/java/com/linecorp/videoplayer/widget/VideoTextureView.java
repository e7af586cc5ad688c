/*
 * A TextureView that trims its measured size to the video's width-to-height ratio.
 * setVideoWidthHeightRatio stores the ratio and requests a layout only when the value changes.
 * onMeasure lets the superclass measure first, then passes that size through
 * ViewDeformationUtils.getFittedSize.
 */
package com.linecorp.videoplayer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;

import com.linecorp.videoplayer.util.ViewDeformationUtils;

public class VideoTextureView extends TextureView {
    /**
     * Zero until set, and getFittedSize leaves the size untouched for zero, so the view then
     * measures like a plain TextureView.
     */
    private float videoAspectRatio;

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoWidthHeightRatio(float aspectRatio) {
        if (videoAspectRatio != aspectRatio) {
            videoAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The superclass result is the bounding box, and getFittedSize only ever shortens one side
        // (truncating to int), so the view never grows past what its parent allowed.
        Rect r = ViewDeformationUtils.getFittedSize(getMeasuredWidth(), getMeasuredHeight(), videoAspectRatio);
        setMeasuredDimension(r.width(), r.height());
    }
}
