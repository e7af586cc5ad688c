/*
 * Reports a quick tap on empty space around or between the list's items to a listener. It also
 * stops parents from intercepting touches while a finger is down. dispatchTouchEvent records the
 * down point and time, then on the matching up checks whether the gesture was a short, still tap
 * that landed on no child.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.util.DisplayUtil;

public class OutsideClickHandlingRecyclerView extends RecyclerView {

    /**
     * 2 dp in pixels; a tap must move less than this along each axis.
     */
    private static final int TAP_SLOP = DisplayUtil.dpToPx(2f);

    public interface OnOutsideClickListener {
        void onOutsideClick();
    }

    private OnOutsideClickListener outsideClickListener;

    public void setOnOutsideClickListener(OnOutsideClickListener listener) {
        this.outsideClickListener = listener;
    }

    public OutsideClickHandlingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static final class TouchDown {
        final float x;
        final float y;
        final long time;

        public TouchDown(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Last single-finger down. It becomes null once a second finger touches and is replaced on the
     * next down.
     */
    private TouchDown downEvent;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger down clears the recorded down, so a multi-finger gesture is
                // never taken as a tap.
                downEvent = (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                        ? null
                        : new TouchDown(e.getX(), e.getY(), System.currentTimeMillis());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (downEvent == null) {
                    break;
                }

                // A tap moved less than TAP_SLOP on both axes and lasted under 300 ms of
                // wall-clock time.
                boolean isTap = Math.abs(downEvent.x - e.getX()) < TAP_SLOP
                        && Math.abs(downEvent.y - e.getY()) < TAP_SLOP
                        && System.currentTimeMillis() - downEvent.time < 300L;
                if (isTap) {
                    View view = findChildViewUnder(e.getX(), e.getY());
                    // An outside tap is consumed here and never reaches the base dispatch. A tap
                    // on an item, or a tap with no listener set, is dispatched as normal.
                    if (view == null && outsideClickListener != null) {
                        outsideClickListener.onOutsideClick();
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

}
