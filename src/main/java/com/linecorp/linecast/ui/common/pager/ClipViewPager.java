/*
 * Extends an RTL-aware ViewPager so that lifting a finger over a child page makes that page the
 * current one. On each ACTION_UP it looks for the first child whose on-screen horizontal span
 * contains the touch, asks the base pager for that child's position and switches to it if it is
 * not already current. Every event, including that one, is then passed to the normal dispatch.
 */
package com.linecorp.linecast.ui.common.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.booking.rtlviewpager.ExtentionRtlViewPager;

/**
 * ViewPager that switches to the page whose child view was tapped.
 */
public class ClipViewPager extends ExtentionRtlViewPager {
    public ClipViewPager(@NonNull final Context context) {
        super(context);
    }

    public ClipViewPager(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Only the finger-lift event is checked, so drags and presses do not change the page here.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View target = null;
            final int targetCount = getChildCount();
            final int[] frameRect = new int[2];
            // Only the x range is tested and both edges are excluded: a child at screen x 100 with
            // width 200 matches a touch at 150 but not one at 100 or 300.
            for (int i = 0; i < targetCount; i++) {
                final View child = getChildAt(i);
                child.getLocationOnScreen(frameRect);
                final int minX = frameRect[0];
                final int maxX = frameRect[0] + child.getWidth();
                final float touchX = ev.getRawX();
                if (minX < touchX && touchX < maxX) {
                    target = child;
                    break;
                }
            }

            if (target != null) {
                // The page index comes from getPagePosition on the base pager.
                final int position = getPagePosition(target);
                if (getCurrentItem() != position) {
                    setCurrentItem(position);
                }
            }
        }

        // The event still reaches the normal dispatch, so swipes and child clicks keep working.
        return super.dispatchTouchEvent(ev);
    }
}
