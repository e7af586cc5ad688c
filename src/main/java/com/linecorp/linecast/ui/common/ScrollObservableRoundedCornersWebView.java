package com.linecorp.linecast.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The in-app browser's WebView: its content is clipped to a rounded rectangle (a radius of 0 keeps
 * square corners), and a listener can follow its scroll position.
 */
public class ScrollObservableRoundedCornersWebView extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(WebView view, int left, int top, int oldLeft, int oldTop);
    }

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private float cornerRadius;
    private OnScrollChangedListener scrollChangedListener;

    public ScrollObservableRoundedCornersWebView(Context context) {
        super(context);
    }

    public ScrollObservableRoundedCornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollObservableRoundedCornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // The visible window moves with the scroll, so the clip follows the scroll offsets.
            clipRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
