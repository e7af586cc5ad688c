/*
 * Lets the user drag children around this layout and drop them on a drop-target child, and places
 * children by fractional coordinates. On a down, onInterceptTouchEvent hit-tests children from the
 * top down and records the dragged view; once the finger passes the touch slop or the long-press
 * timeout, the state becomes scrolling and interception returns true, sending the rest of the
 * gesture to onTouchEvent. There the first active move starts dragging and fades the target in,
 * moves shift the view's translation within bounds, and up or cancel checks for a drop, fades the
 * target out and resets the state.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;

/**
 * User can drag a child and drop it on a drop target view,
 * reported through {@link DragContainerListener}.
 */
public class FloatLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * onChildSelected fires on a down only when the hit child was not already topmost.
     * onChildMoved gets firstWork true for the first report of a gesture and is called again on
     * every up or cancel. onChildDropped fires when the dragged view ends overlapping the drop
     * target.
     */
    public static interface DragContainerListener {
        void onChildSelected(View view);
        void onChildDropped(View view);
        void onChildMoved(View view, boolean firstWork);
    }

    /**
     * DragState is predefined state which can be held by this container.
     * Its life is valid in between {@link #STATE_PRESSED} and
     * target view is dropped by user on drop target view or else.
     */
    public static final class DragState {
        public static final int STATE_PRESSED = 1;              // when touch down performed
        public static final int STATE_SCROLLING = 2;            // when the touch moved past the slop or was held long enough
        public static final int STATE_DRAGGING = 3;             // when target view start being dragged

        private static final int[] ALL_STATES = new int[] {
                FloatLayout.DragState.STATE_PRESSED,
                FloatLayout.DragState.STATE_SCROLLING,
                FloatLayout.DragState.STATE_DRAGGING,
        };
    }

    private ImageView dropTargetImage;                      // image target view when hovers

    private DragContainerListener dragListener;             // called for drag states

    private View draggedView;                               // candidate view to be dragged or is being dragged
    private View dropTargetView;                            // current drop target view

    private AlphaAnimation fadeInAnimation;                 // for dropTargetView being shown

    private AlphaAnimation fadeOutAnimation;                // for dropTargetView being hidden

    private Rect hitRect = new Rect();                      // temp rect used for hit testing

    /**
     * Down position on the hit child; a down that tests children and hits none leaves these at
     * zero, which keeps the move handler from entering the scrolling state.
     */
    private float pressX;
    private float pressY;
    /**
     * Reference point for move deltas; it advances only by the whole pixels applied, so with dx
     * 7.6 it moves by 7 and the 0.6 carries into the next event.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Read from styled attributes; the views themselves are looked up on a later down.
     */
    private int dropTargetId;
    private int dropTargetImageId;

    private int boundarySize;

    private int edgeInsetLeft;
    private int edgeInsetTop;
    private int edgeInsetRight;

    private int touchSlop;                  // touch slop to distinguish scroll. and tap.

    private int topMargin = 125;            // top margin in dp, used when the source view can't be moved
    private int dragState;

    private boolean longPressEnabled = false;
    /**
     * True until the first active move of a gesture, which then starts dragging and shows the drop
     * target; reset on up or cancel.
     */
    private boolean pendingFirstMove = true;
    /**
     * True until onChildMoved has been reported in the current gesture; passed as firstWork and
     * reset on up or cancel.
     */
    private boolean moveNotifyPending = true;
    /**
     * Whether the dragged view overlaps the drop target, so the pressed state is set only when
     * this changes.
     */
    private boolean hoveringOverTarget = false;

    /**
     * When false, down and move events do not drag, drops are not reported, and setPosition keeps
     * views below topMargin.
     */
    public boolean canMoveSrcView = true;

    public void setCanMoveSrcView(boolean canMove) {
        canMoveSrcView = canMove;
    }

    public FloatLayout(@NonNull Context context) {
        this(context, null);
    }

    public FloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void readStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.FloatLayout);
        if (a == null) {
            return;
        }

        // Only attributes present in the XML are visited; each index picks the field by its
        // position in the styleable array, and other indices are ignored.
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    boundarySize = a.getDimensionPixelSize(attr, 0);
                    break;
                case 1:
                    longPressEnabled = a.getBoolean(attr, false);
                    break;
                case 2:
                    dropTargetImageId = a.getResourceId(attr, 0);
                    break;
                case 3:
                    dropTargetId = a.getResourceId(attr, 0);
                    break;
                case 4:
                    edgeInsetLeft = a.getDimensionPixelSize(attr, 0);
                    break;
                case 5:
                    edgeInsetTop = a.getDimensionPixelSize(attr, 0);
                    break;
                case 6:
                    edgeInsetRight = a.getDimensionPixelSize(attr, 0);
                    break;
            }
        }

        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // With dragging disabled the down is not recorded at all.
                if (!canMoveSrcView) break;

                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                dragState = DragState.STATE_PRESSED;
                final int count = getChildCount();
                // Children are tested from last to first, the topmost in drawing order first, so
                // the visible one wins when views overlap.
                for (int i = count - 1; i >= 0; --i) {
                    final View child = getChildAt(i);

                    if (child.getId() != dropTargetId) {        // drop target view can't be dragged
                        getViewBounds(child, hitRect);
                        // The bounds include translation, so a child already dragged away is hit
                        // where it is drawn.
                        if (hitRect.contains((int)lastTouchX, (int)lastTouchY)) {
                            pressX = lastTouchX;
                            pressY = lastTouchY;
                            draggedView = child;

                            // bring it to front to manage z-index
                            final int viewIndex = indexOfChild(draggedView);
                            // Only a child not already last is reported and moved to the front;
                            // with three children, hitting index 1 moves it to index 2.
                            if (viewIndex >= 0 && viewIndex != (getChildCount() - 1)) {
                                if (dragListener != null) {
                                    dragListener.onChildSelected(draggedView);
                                }
                                bringChildToFront(draggedView);
                            }
                            // Leaves the child loop, not the switch.
                            break;
                        } else {
                            pressX = 0;
                            pressY = 0;
                        }
                    }
                }

                // Setting a click listener marks the view clickable, so it handles the down itself
                // and this layout keeps getting the gesture through interception.
                if (draggedView != null) {
                    draggedView.setOnClickListener(this);
                    if (longPressEnabled) {
                        draggedView.setOnLongClickListener(this);
                    }
                }
                // retrieve all needed view
                if (dropTargetView == null && dropTargetId != 0) {
                    // Looked up once, on the first down with a nonzero drop target id, and kept.
                    dropTargetView = findViewById(dropTargetId);
                    dropTargetImage    = (ImageView)findViewById(dropTargetImageId);
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                // Scrolling starts when the gesture has lasted past the long-press timeout or the
                // finger moved more than the slop on either axis; with slop 24 and a press at
                // (100, 100), a move to (130, 100) gives 30 > 24.
                final boolean wasScrolling = isActiveState(dragState);
                final boolean stillScrolling = wasScrolling || ev.getEventTime() - ev.getDownTime() > ViewConfiguration.getLongPressTimeout()
                        || Math.abs(ev.getX() - pressX) > touchSlop || Math.abs(ev.getY() - pressY) > touchSlop;

                if (stillScrolling && pressX != 0 && pressY != 0 && !wasScrolling) {
                    // try to check if a scroll has started
                    dragState = DragState.STATE_SCROLLING;
                }

                if (isActiveState(dragState)) {
                    // if scroll is started make sure nothing else handles the touch.
                    requestDisallowInterceptTouchEvent(true);
                } else {
                    // While idle the reference follows the finger, so the first drag delta starts
                    // from the last idle position and not from the down point.
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                }
            } break;
        }

        // Returning true takes the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return isActiveState(dragState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Resetting here makes the next gesture's first active move start dragging again.
                pendingFirstMove = true;

                // if a view was being dragged, end drag operation
                if (isActiveState(dragState) && dragState == DragState.STATE_DRAGGING && dropTargetView != null) {
                    // The target's bounds are converted into this layout's coordinates to match
                    // the dragged child's bounds, which are already relative to this layout.
                    getBoundsInLayout(dropTargetView, hitRect);
                    Rect src = new Rect();
                    getViewBounds(draggedView, src);
                    if (src.intersect(hitRect) && canMoveSrcView && dragListener != null) { // this checks if the view is being dropped over the drop target
                        dragListener.onChildDropped(draggedView);
                        setTargetPressed(false);
                        // After a drop the dragged view is cleared, so the onChildMoved call below
                        // receives null.
                        draggedView = null;
                        hoveringOverTarget = false;
                    }

                    // if animation is currently running, cancel it
                    if (fadeInAnimation != null) {
                        fadeInAnimation.cancel();
                    }

                    // hide the drop target
                    final View viewToHide = dropTargetView;
                    if (viewToHide != null) {
                        if (fadeOutAnimation != null) {
                            fadeOutAnimation.cancel();
                        }
                        // The target is set GONE at once, and fillAfter keeps the zero alpha
                        // applied after the fade-out.
                        viewToHide.setVisibility(GONE);
                        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAnimation.setDuration(300);
                        fadeOutAnimation.setFillAfter(true);
                        viewToHide.startAnimation(fadeOutAnimation);
                    }
                }

                if (dragListener != null) {
                    // Called on every up or cancel, even without a drag; firstWork is true here
                    // only when no move was reported in the gesture.
                    dragListener.onChildMoved(draggedView, moveNotifyPending);
                }
                moveNotifyPending = true;
                // the gesture is over; no drag state is held until the next press
                dragState = 0;
            } break;

            case MotionEvent.ACTION_MOVE: {
                // Nothing moves while dragging is disabled.
                if (!canMoveSrcView)
                    break;

                final float newX = event.getX();
                final float newY = event.getY();
                final float dx = newX - lastTouchX;
                final float dy = newY - lastTouchY;
                if (isActiveState(dragState)) {
                    // Moves of 5 px or less on both axes are skipped and add up against the
                    // unchanged reference until one axis exceeds 5.
                    if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                        final int intDx = (int)dx;
                        final int intDy = (int)dy;
                        if (this.draggedView != null) {
                            Rect rect = new Rect();
                            getViewBounds(draggedView, rect);
                            // Horizontal movement is applied only when it keeps the view inside
                            // the width. Vertical movement is checked on its own against the
                            // height.
                            if ((rect.left + intDx > 0) && (rect.right + intDx < getWidth())) {
                                draggedView.setTranslationX(draggedView.getTranslationX() + intDx);
                            }
                            // The first accepted vertical move reports onChildMoved with firstWork
                            // true; the check below covers gestures where that did not happen.
                            if ((rect.top + intDy > 0) && (rect.bottom + intDy < getHeight())) {
                                draggedView.setTranslationY(draggedView.getTranslationY() + intDy);

                                if (moveNotifyPending && canMoveSrcView && dragListener != null) {
                                    dragListener.onChildMoved(draggedView, moveNotifyPending);
                                    moveNotifyPending = false;
                                }
                            }
                        }

                        // The reference advances even when a bounds check blocked an axis, so a
                        // blocked axis does not build up a delta.
                        lastTouchX += intDx;
                        lastTouchY += intDy;
                    }

                    // for first time through the loop
                    if (moveNotifyPending && canMoveSrcView && dragListener != null) {
                        dragListener.onChildMoved(draggedView, moveNotifyPending);
                        moveNotifyPending = false;
                    }

                    // The first active move turns scrolling into dragging, fades the drop target
                    // in over 300 ms and caches its bounds in hitRect for the hover and drop
                    // tests.
                    if (pendingFirstMove) {
                        pendingFirstMove = false;
                        dragState = DragState.STATE_DRAGGING;

                        // show the drop target
                        final View viewToShow = dropTargetView;
                        if (dropTargetView != null && viewToShow != null) {
                            viewToShow.setVisibility(VISIBLE);
                            if (fadeInAnimation != null) {
                                fadeInAnimation.cancel();
                            }
                            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setDuration(300);
                            fadeInAnimation.setFillAfter(true);
                            viewToShow.startAnimation(fadeInAnimation);
                        }

                        if (dropTargetView != null) {
                            getBoundsInLayout(dropTargetView, hitRect);
                        }
                    }

                    if (draggedView != null) {
                        Rect rect = new Rect();
                        getViewBounds(draggedView, rect);
                        if (canMoveSrcView && dragListener != null) {
                            // Hover is tracked only while drops can be reported, and the pressed
                            // state changes only on entering or leaving the overlap.
                            if (rect.intersect(hitRect)) {
                                if (!hoveringOverTarget) {
                                    hoveringOverTarget = true;
                                    setTargetPressed(hoveringOverTarget);
                                }
                            } else {
                                if (hoveringOverTarget) {
                                    hoveringOverTarget = false;
                                    setTargetPressed(hoveringOverTarget);
                                }
                            }
                        }
                    }
                }
            } break;
        }

        return isActiveState(dragState);
    }

    @Override public void onClick(View v) {
        // registered on the dragged view; nothing to do here
    }

    @Override public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Scrolling and dragging count as active; pressed and 0, the idle value, do not.
     */
    private static final boolean isActiveState(int dragState) {
        return dragState == DragState.STATE_DRAGGING || dragState == DragState.STATE_SCROLLING;
    }

    private void getBoundsInLayout(View view, Rect rect) {
        // A null view leaves rect as it was.
        if (view == null) {
            return;
        }

        getViewBounds(view, rect);
        Rect parentRect = new Rect();
        View parent = (View)view.getParent();
        int count = 0;
        int parentX = 0;
        int parentY = 0;
        // Climbs at most three ancestors, stopping at this layout, and adds each one's left and
        // top including translation; a target at left 10 inside a container at left 50 that is a
        // direct child here gives 60.
        while (parent != null && count < 3 && parent != this) {
            getViewBounds(parent, parentRect);
            parentX += parentRect.left;
            parentY += parentRect.top;
            parent = (View) parent.getParent();
            count++;
        }
        rect.offset(parentX, parentY);
    }

    /**
     * Bounds of the view in its parent, including its translation; empty for a null view.
     */
    private static void getViewBounds(View view, Rect rect) {
        if (view == null) {
            rect.setEmpty();
            return;
        }

        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // The int cast drops the fractional part of the translation.
        rect.offset((int) view.getTranslationX(), (int) view.getTranslationY());
    }

    private void setTargetPressed(boolean pressed) {
        ImageView imageView = dropTargetImage;
        // Both the target and its image must exist for the pressed state to change.
        if (dropTargetView == null || imageView == null) {
            return;
        }

        imageView.setPressed(pressed);
        dropTargetView.setPressed(pressed);
    }

    public void setDragContainerListener(DragContainerListener listener) {
        dragListener = listener;
    }

    /**
     * set position of a child view, centered on the given relative coordinates
     *
     * @param x 0.0 ~ 1.0
     * @param y 0.0 ~ 1.0
     */
    public final boolean setPosition(View floatingView, float x, float y) {
        Logger.debug("FloatLayout", "setPosition childView " + floatingView);
        Logger.debug("FloatLayout", "setPosition x " + x);
        Logger.debug("FloatLayout", "setPosition y " + y);

        // In right-to-left layouts the horizontal fraction is mirrored here and the translation is
        // negated at the end.
        if (ViewLayoutUtils.isViewRtl(this)) {
            x = 1.0f - x;
        }

        final int parentW = getWidth();
        final int parentH = getHeight();

        if (parentW <= 0 || parentH <= 0)
            return false;
        if (floatingView == null)
            return false;

        final int childW = floatingView.getWidth();
        final int childH = floatingView.getHeight();

        if (childW <= 0 || childH <= 0)
            return false;

        // The child is centred on the point: a parent of 1000 x 500, a child of 200 x 100 and
        // (0.5, 1.0) give an offset of (400, 450); the bottom of 550 passes 500, so the clamp
        // below moves the top to 400.
        RectF rect = new RectF();
        rect.set(0, 0, childW, childH);

        // set position
        float offsetX = x * parentW - childW / 2.0f;
        float offsetY = y * parentH - childH / 2.0f;
        rect.offset(offsetX, offsetY);

        // keep the view inside this layout

        if (0 < (0 - rect.left))
            rect.offset(0 - rect.left, 0);
        else if (0 > (parentW - rect.right))
            rect.offset(parentW - rect.right, 0);

        // The top limit is 0 when moving is allowed and otherwise topMargin in pixels; the left
        // and top clamps are tried first, the right and bottom ones only when those did not apply.
        if (0 < ((canMoveSrcView ? 0:UiUtil.dipToPixelsInt(topMargin)) - rect.top))
            rect.offset(0, (canMoveSrcView ? 0:UiUtil.dipToPixelsInt(topMargin)) - rect.top);
        else if (0 > (parentH - rect.bottom))
            rect.offset(0, parentH - rect.bottom);

        // set final position
        if (ViewLayoutUtils.isViewRtl(this)) {
            // The offsets become translations, which add to the child's laid-out position.
            floatingView.setTranslationX(-rect.left);
        } else {
            floatingView.setTranslationX(rect.left);
        }
        floatingView.setTranslationY(rect.top);

        invalidate();
        return true;
    }
}
