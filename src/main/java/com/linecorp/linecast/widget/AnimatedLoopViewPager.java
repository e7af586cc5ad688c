/*
 * Loop view pager that advances one page every intervalMillis, stepping backward in right-to-left
 * layouts, and pauses while a finger is down or moving or while its window is hidden. One Handler
 * holds at most one pending step, because every schedule first removes all pending posts, and the
 * task reschedules itself after each step. With no adapter or fewer than two pages, touches are
 * not handled and pages do not change.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.imbryk.viewPager.LoopViewPager;
import com.linecorp.linecast.util.ViewLayoutUtils;

public class AnimatedLoopViewPager extends LoopViewPager {

    private long intervalMillis = 3000L;
    private Handler handler;
    private Runnable autoScrollTask = new Runnable() {
        @Override public void run() {
            // Returns without rescheduling, so auto-scroll stays stopped until a touch up or the
            // window becoming visible schedules it again.
            if (hasFewerThanTwoPages()) {
                return;
            }

            if (ViewLayoutUtils.isViewRtl(AnimatedLoopViewPager.this)) {
                AnimatedLoopViewPager.this.setCurrentItem(AnimatedLoopViewPager.this.getCurrentItem() - 1, true);
            } else {
                AnimatedLoopViewPager.this.setCurrentItem(AnimatedLoopViewPager.this.getCurrentItem() + 1, true);
            }
            scheduleAutoScroll();
        }
    };

    public AnimatedLoopViewPager(Context context) {
        super(context);
        initHandler();
    }

    public AnimatedLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting means a single page cannot be swiped.
        if (hasFewerThanTwoPages()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (hasFewerThanTwoPages()) {
            return false;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                cancelAutoScroll();
                break;

            case MotionEvent.ACTION_UP:
                scheduleAutoScroll();
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            scheduleAutoScroll();
        } else {
            cancelAutoScroll();
        }
    }

    /**
     * Auto-scroll and touch handling are disabled when there is no adapter
     * or fewer than two pages.
     */
    private boolean hasFewerThanTwoPages() {
        if (getAdapter() == null) {
            return true;
        }
        return getAdapter().getCount() < 2;
    }

    private void initHandler() {
        // The handler uses the constructing thread's looper, and the first step is queued as soon
        // as the view exists.
        handler = new Handler();
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(autoScrollTask, intervalMillis);
    }

    private void cancelAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

}
