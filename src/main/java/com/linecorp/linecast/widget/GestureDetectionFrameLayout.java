/*
 * Lets a caller watch touch gestures over a frame layout's children by running a GestureDetector
 * during the intercept step.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GestureDetectionFrameLayout extends FrameLayout {
    public GestureDetectionFrameLayout(Context context) {
        super(context);
    }

    public GestureDetectionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDetectionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector's result decides interception: true takes the rest of the gesture away from
        // the children.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null removes the detector and restores the default intercept behavior; each non-null
     * call builds a new detector, dropping any gesture state held by the old one.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        if (listener == null) {
            gestureDetector = null;
        } else {
            gestureDetector = new GestureDetector(getContext(), listener);
        }
    }
}
