/*
 * Sizes a texture view to a video's width-to-height ratio. It fits the measured width, except for
 * portrait video in full-screen mode, where it covers at least the measured height. Changing the
 * ratio or the mode through the setters requests a new layout.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class PlayerVideoTextureView extends TextureView {
    /**
     * Video width divided by height, where 0.5625 is 9:16 portrait. It must be positive, since
     * onMeasure divides by it.
     */
    private float videoWidthHeightRatio = 0.5625f;
    /**
     * Public, so a direct write skips the requestLayout that setFullScreenMode makes.
     */
    public boolean fullScreenMode = true;

    public PlayerVideoTextureView(Context context) {
        super(context);
    }

    public PlayerVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getVideoWidthHeightRatio() {
        return videoWidthHeightRatio;
    }

    public void setVideoWidthHeightRatio(float videoWidthHeightRatio) {
        if (this.videoWidthHeightRatio != videoWidthHeightRatio) {
            this.videoWidthHeightRatio = videoWidthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height;

        if (videoWidthHeightRatio > 1) {
            // landscape video: fit the width
            height = (int) (width / videoWidthHeightRatio);
        } else if (fullScreenMode) {
            // portrait video in full screen: fill at least the measured height
            height = (int) (width / videoWidthHeightRatio);
            // For example, ratio 0.5625 on a 1080 x 2340 measure gives 1080 / 0.5625 = 1920. That
            // is raised to 2340, so the width becomes 1316, wider than measured.
            height = Math.max(height, getMeasuredHeight());
            width = (int) (height * videoWidthHeightRatio);
        } else {
            // portrait video: fit the width
            height = (int) (width / videoWidthHeightRatio);
        }

        setMeasuredDimension(width, height);
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        if (this.fullScreenMode == fullScreenMode) {
            return;
        }
        this.fullScreenMode = fullScreenMode;
        requestLayout();
    }

}
