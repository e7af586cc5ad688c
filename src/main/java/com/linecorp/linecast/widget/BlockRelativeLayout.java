/*
 * Relative layout that can cut children off from a gesture. While the public blockingTouches flag
 * is set, every event reaching onInterceptTouchEvent is intercepted, so children stop receiving
 * it. An up or cancel seen there clears the flag, and that event is still intercepted.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BlockRelativeLayout extends RelativeLayout {

    public boolean blockingTouches = false;

    public BlockRelativeLayout(Context context) {
        super(context);
    }

    public BlockRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (blockingTouches) {
            int actionMasked = ev.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
                blockingTouches = false;
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
