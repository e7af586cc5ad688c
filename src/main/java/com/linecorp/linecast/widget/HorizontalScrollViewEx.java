package com.linecorp.linecast.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Tells a listener when a touch begins, each new horizontal scroll position, and when scrolling
 * has stopped. A touch that ends without a fling reports the stop on lift. A fling instead starts
 * scrollChecker, which polls the position every 100 ms on the view's message queue and reports the
 * stop once two checks see the same x. The touching and flinging flags are shared by both paths
 * and are reset when the stop is reported.
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {

    public interface ScrollListener {

        void onTouchDown();

        void onScrolled(int x);

        void onScrollStopped();
    }

    private ScrollListener scrollListener;

    private int lastScrollX;

    private boolean flinging = false;
    private boolean touching = false;

    /**
     * With lastScrollX at 0 and checks reading 80, 120 and 120, the checker reposts twice and
     * reports the stop on the third run.
     */
    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int newX = getScrollX();
            if (lastScrollX - newX == 0) {
                if (scrollListener != null) {
                    scrollListener.onScrollStopped();
                }
                // Drops any other pending run, such as one posted by a second fling, so polling
                // ends with this report.
                removeCallbacks(scrollChecker);
                flinging = false;
                touching = false;
            } else {
                lastScrollX = HorizontalScrollViewEx.this.getScrollX();
                postDelayed(scrollChecker, 100);
            }
        }
    };

    public HorizontalScrollViewEx(Context context) {
        super(context);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        flinging = true;
        post(scrollChecker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first and may call fling on lift, so flinging is already set when ACTION_UP
        // is checked below and the stop is left to scrollChecker.
        boolean result = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // touching limits onTouchDown to one call per gesture, until a stop report resets it.
            if (!touching) {
                touching = true;
                if (scrollListener != null) {
                    scrollListener.onTouchDown();
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!flinging && touching) {
                if (scrollListener != null) {
                    scrollListener.onScrollStopped();
                }
                touching = false;
            }
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            scrollListener.onScrolled(scrollX);
        }
    }

    /**
     * Width of the single content child, or 0 when there is none.
     */
    public int getScrollWidth() {
        if(getChildCount() == 0) return 0;

        return getChildAt(0).getWidth();
    }
}
