/*
 * Relative layout that reports every touch event to an optional listener before passing it on
 * normally, and that can be switched to swallow all touches. Children always get the events,
 * because the view never intercepts them.
 */
package com.linecorp.linecast.p7creator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchableWrapperView extends RelativeLayout {

    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    private TouchListener touchListener;
    /**
     * Touches pass through by default until setTouchable(false) is called.
     */
    private boolean touchable = true;

    public TouchableWrapperView(Context context) {
        super(context);
    }

    public TouchableWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDispatchTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning true consumes the event, so neither the children nor the listener see it
            // while touches are off.
            return true;
        }
        if (touchListener != null) {
            // The listener only observes the event and cannot consume it. Normal dispatch
            // continues below.
            touchListener.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting keeps gestures with the children, even when one moves across them.
        return false;
    }

}
