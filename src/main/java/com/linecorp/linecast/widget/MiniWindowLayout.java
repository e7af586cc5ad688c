/*
 * Lets the user drag the layout's first child around inside it. On release, the child either snaps
 * back toward the nearer side margin or is dismissed. onInterceptTouchEvent records the down point
 * only when it lands on the child's translated bounds, and takes over the gesture once a move
 * passes the touch slop. onTouchEvent then shifts the child's translation by each move and, on up
 * or cancel, chooses between the snap animation and the dismissal. The two touch methods share
 * touchState, lastX/lastY and activePointerId, and the margins come from layout attributes.
 */
package com.linecorp.linecast.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.logging.Logger;

public class MiniWindowLayout extends RelativeLayout {
    /**
     * First child, refreshed on every ACTION_DOWN; it is null when the layout is empty.
     */
    private View target;
    /**
     * Scratch rectangle reused by both touch methods. It holds the child's translated bounds, and
     * during release it is rewritten to hold the gaps to each edge.
     */
    private Rect childRect = new Rect();
    private int touchState;
    private float lastX;
    private float lastY;
    /**
     * Pointer tracked for the drag; -1 means none, and it is reset on up and cancel.
     */
    private int activePointerId = -1;
    /**
     * Down point on the child. Both are zeroed when the down misses it, and a move only starts a
     * drag while both are non-zero.
     */
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int flingThreshold;
    private int maxFlingVelocity;

    /**
     * Pixel insets the child snaps back to on release. The left or right one also sets the
     * distance used to decide a dismissal.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    /**
     * Told when a release dismisses the child, just before the child is hidden.
     */
    public interface Callback2 {
        void onDismissed();
    }

    private Callback2 callback;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Returns the top margin read from the layout attributes, or 0 if it was not given.
     */
    public int getTopSpace() {
        return this.marginTop;
    }

    public MiniWindowLayout(@NonNull Context context) {
        this(context, null);
    }

    public MiniWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        flingThreshold = configuration.getScaledMinimumFlingVelocity() * 50;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.MiniWindowLayout);
        if (arr == null) {
            return;
        }

        // Styleable indices 0 to 3 set the bottom, left, right and top margins. Any other index is
        // ignored, and an unset margin stays 0.
        final int n = arr.getIndexCount();
        for (int i = 0; i < n; ++i) {
            final int attr = arr.getIndex(i);
            switch (attr) {
                case 0:
                    marginBottom = arr.getDimensionPixelSize(attr, 0);
                    break;

                case 1:
                    marginLeft = arr.getDimensionPixelSize(attr, 0);
                    break;

                case 2:
                    marginRight = arr.getDimensionPixelSize(attr, 0);
                    break;

                case 3:
                    marginTop = arr.getDimensionPixelSize(attr, 0);
                    break;
            }
        }
        arr.recycle();
    }

    /**
     * Returns true once a drag has started, which hands this event and the later events of the
     * gesture to onTouchEvent instead of the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();

                // touchState is only reset here, so after a drag it stays DRAGGING until the next
                // down.
                touchState = TouchState.IDLE;

                if (this.getChildCount() > 0) {
                    target = this.getChildAt(0);
                } else {
                    target = null;
                }

                getVisualBounds(target, childRect);
                // Hit-tests against the translated bounds, so a child that was already dragged
                // away is grabbed where it is drawn.
                if (childRect.contains((int) lastX, (int) lastY)) {
                    downX = lastX;
                    downY = lastY;
                    activePointerId = ev.getPointerId(ev.getActionIndex());

                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                } else {
                    downX = downY = 0;
                    releaseVelocityTracker();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    break;
                }
                int index = ev.findPointerIndex(activePointerId);
                // If the tracked pointer is missing from this event, the pointer of the current
                // action is read instead.
                if (index < 0) {
                    index = ev.getActionIndex();
                }

                // A drag starts when the pointer has moved more than the touch slop from the down
                // point along either axis. For example, with a 24 px slop, a move from x 100 to
                // 125 starts it.
                if (touchState == TouchState.DRAGGING) {
                    // already dragging
                } else if (downX != 0 && downY != 0
                        && (Math.abs(ev.getX(index) - downX) > touchSlop
                        || Math.abs(ev.getY(index) - downY) > touchSlop)) {
                    touchState = TouchState.DRAGGING;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(ev);
                }

                if (isDragging(touchState)) {
                    // Asks ancestors not to intercept, so a scrolling parent cannot take over the
                    // drag.
                    requestDisallowInterceptTouchEvent(true);
                    return isDragging(touchState);
                } else {
                    // While idle, lastX/lastY follow the finger, so the first drag step in
                    // onTouchEvent measures from the last intercepted move, not from the down.
                    lastX = ev.getX(index);
                    lastY = ev.getY(index);
                }
                break;
        }

        return isDragging(touchState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        MotionEvent eventCopy = MotionEvent.obtain(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    break;
                }
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    index = 0;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);

                float deltaRawX = x - lastX;
                float deltaRawY = y - lastY;
                if (isDragging(touchState)) {
                    // Steps of 5 px or less are not applied but keep adding up; the child moves
                    // once either axis passes 5 px.
                    if (Math.abs(deltaRawX) > 5f || Math.abs(deltaRawY) > 5f) {
                        int deltaX = (int)deltaRawX;
                        int deltaY = (int)deltaRawY;
                        if (target != null) {
                            target.setTranslationX(target.getTranslationX() + deltaX);
                            target.setTranslationY(target.getTranslationY() + deltaY);
                        }
                        // lastX/lastY advance only by the truncated step, so the fraction carries
                        // into the next move. For example, a 7.6 px move shifts the child 7 px and
                        // keeps 0.6 px pending.
                        lastX += deltaX;
                        lastY += deltaY;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isDragging(touchState)) {
                    if (activePointerId == -1) {
                        break;
                    }

                    if (touchState == TouchState.DRAGGING) {
                        final int left = marginLeft;
                        final int top = marginTop;
                        final int right = marginRight;
                        final int bottom = marginBottom;
                        if (target != null) {
                            Logger.debug("MiniWindowLayout", String.format("resetPositionAnimation marginLeft %d marginTop %d marginRight %d marginBottom %d",
                                    left, top, right, bottom));
                            getVisualBounds(target, childRect);
                            // childRect now holds gaps. Left and top stay offsets from this
                            // layout's left and top edges, while right and bottom become distances
                            // to its right and bottom edges. A negative gap means the child sticks
                            // out past that edge.
                            childRect.right = getWidth() - childRect.right;
                            childRect.bottom = getHeight() - childRect.bottom;
                            Logger.debug("MiniWindowLayout", "resetPositionAnimation tempRect " + childRect);
                            float translationX = target.getTranslationX();
                            float translationY = target.getTranslationY();
                            int delta;

                            AnimatorSet set = new AnimatorSet();
                            ObjectAnimator animX, animY;
                            // Snaps horizontally to the nearer side (the left on a tie), landing
                            // the child at that side's margin. delta is how far the child lies
                            // beyond that margin. For example, a left gap of -200 with marginLeft
                            // 16 gives delta 216 and a move of +216.
                            if (Math.min(childRect.left, childRect.right) == childRect.left) {
                                animX = ObjectAnimator.ofFloat(target, "translationX", translationX,
                                        translationX - childRect.left + left);
                                delta = left - childRect.left;
                            } else {
                                animX = ObjectAnimator.ofFloat(target, "translationX", translationX,
                                        translationX + childRect.right - right);
                                delta = right - childRect.right;
                            }
                            // Vertically, the child moves only if it sits inside the nearer
                            // margin, and then only back to that margin. For example, a top gap of
                            // 10 with marginTop 40 moves it down 30, while a gap of 40 or more
                            // leaves it in place.
                            if (Math.min(childRect.top, childRect.bottom) == childRect.top) {
                                animY = ObjectAnimator.ofFloat(target, "translationY", translationY,
                                        (childRect.top < top) ? translationY - childRect.top + top : translationY);
                            } else {
                                animY = ObjectAnimator.ofFloat(target, "translationY", translationY,
                                        (childRect.bottom < bottom) ? translationY + childRect.bottom - bottom : translationY);
                            }

                            // dragged more than a third of its width past the side margin: dismiss
                            if (target != null && delta > target.getWidth() / 3) {
                                // A dismissal skips the animation. The callback runs first, then
                                // the child's horizontal translation is reset and it is hidden,
                                // keeping its vertical translation.
                                if (callback != null) {
                                    callback.onDismissed();
                                }
                                target.setTranslationX(0);
                                target.setVisibility(View.INVISIBLE);
                            } else {
                                // Scales 300 ms over the full width in integer math; for example,
                                // delta 108 on a width of 1080 gives 30 ms. A negative delta means
                                // the child lies inside the margin and is pulled out to it.
                                set.setDuration(Math.abs(delta) * 300 / getWidth());
                                set.playTogether(animX, animY);
                                set.start();
                            }
                        }
                    }
                }
                activePointerId = -1;
                break;
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(eventCopy);
        }
        eventCopy.recycle();

        return isDragging(touchState);
    }

    private static final boolean isDragging(int touchState) {
        return touchState == TouchState.DRAGGING;
    }

    /**
     * Writes the child's layout bounds, offset by its translation truncated to whole pixels. A
     * null child gives an empty rectangle, which contains no point, so a down in an empty layout
     * counts as a miss.
     */
    private static void getVisualBounds(View child, Rect outLocalVisualBounds) {
        if (child == null) {
            outLocalVisualBounds.setEmpty();
            return;
        }

        int left = child.getLeft();
        int top = child.getTop();
        int right = child.getRight();
        int bottom = child.getBottom();

        outLocalVisualBounds.set(left, top, right, bottom);
        outLocalVisualBounds.offset((int) child.getTranslationX(), (int) child.getTranslationY());
    }

    /**
     * Returns the tracker to its pool and drops the reference; with no tracker, it does nothing.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    /**
     * Values for touchState; the touch methods only ever set IDLE or DRAGGING.
     */
    public static final class TouchState {
        public static final int IDLE = 0x1;
        public static final int DRAGGING = 0x2;

        private static final int[] VALUES = {
                IDLE,
                DRAGGING,
        };

        protected TouchState() {
        }
    }

}
