/*
 * Turns a LoopPager into a vertically swiping pager. Each touch event has its X and Y swapped and
 * rescaled before the superclass sees it, so vertical drags drive the horizontal paging logic, and
 * then the event is swapped back for the caller. A page transformer cancels the horizontal slide
 * and moves pages vertically instead. Move events are blocked when the adapter has fewer than two
 * pages or when an optional TouchEventSkipChecker asks to skip that point, and events with more
 * than one pointer down are dropped.
 */
package com.linecorp.linecast.ui.common.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pager.widget.LoopPager;

public class VerticalLoopViewPager extends LoopPager {
    private TouchEventSkipChecker skipChecker;
    /**
     * Set by setAdapter when there are fewer than two pages; this class never sets it back to
     * false.
     */
    private boolean scrollingLocked = false;

    public VerticalLoopViewPager(Context context) {
        super(context);
        initPager();
    }

    public VerticalLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    public void setTouchEventSkipChecker(TouchEventSkipChecker skipChecker) {
        this.skipChecker = skipChecker;
    }

    private void initPager() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps Y onto the X range and X onto the Y range by proportion, changing the event in place.
     * On a 1080x1920 view, (270, 1440) becomes (810, 480), and a second call turns that back into
     * (270, 1440). This is why each touch handler calls it twice. The view must already have a
     * width and height.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float newX = event.getY() / height * width;
        float newY = event.getX() / width * height;

        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (ignoreMultipleEvents(event)) {
            return false;
        }
        if (checkScrollingLocked(event)) {
            return false;
        }

        boolean ret = super.onInterceptTouchEvent(swapXY(event));

        // Swap back so the caller sees the original coordinates
        swapXY(event);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ignoreMultipleEvents(event)) {
            return false;
        }

        if (checkScrollingLocked(event)) {
            return false;
        }

        boolean ret = super.onTouchEvent(swapXY(event));
        swapXY(event);
        return ret;
    }

    private boolean checkScrollingLocked(MotionEvent event) {
        // Only move events are blocked, so down and up still reach the pager. The checker gets the
        // untransformed coordinates, because this runs before swapXY.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (scrollingLocked) {
                return true;
            }
            if (skipChecker != null && skipChecker.shouldSkipTouch((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        return false;
    }

    private boolean ignoreMultipleEvents(MotionEvent event) {
        // True for any action other than up while two or more pointers are down, so such events
        // never reach the pager.
        return event.getAction() != MotionEvent.ACTION_UP && event.getPointerCount() > 1;
    }
    
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scrollingLocked) {
            return false;
        }
        // When locked, this reports that no horizontal scroll is possible in either direction.
        return super.canScrollHorizontally(direction);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter.getCount() < 2) {
            scrollingLocked = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown during dispatch is swallowed, and the event is reported as handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            return true;
        }
    }

    public interface TouchEventSkipChecker {
        boolean shouldSkipTouch(int x, int y);
    }

    final class VerticalPageTransformer implements ViewPager.PageTransformer {
        public void transformPage(View view, float position) {

            // Only pages between one step left and one step right are moved. A NaN position also
            // fails the second test and returns.
            if (position < -1F || !(position <= 1F)) {
                return;
            }

            view.setAlpha(1F);

            // The negative X translation cancels the horizontal offset the pager applies, and the
            // Y translation puts the page the same fraction of a height away. At position 0.5 the
            // page shifts by -0.5 width and +0.5 height.
            float translateX = -position;
            view.setTranslationX(view.getWidth() * translateX);

            float translateY = position;
            view.setTranslationY(view.getHeight() * translateY);
        }
    }
}
