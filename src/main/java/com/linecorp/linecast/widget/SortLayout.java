/*
 * A grid of equal square cells whose order the user can change: a long press picks a cell up,
 * dragging moves it over another cell, and releasing puts it at that place. Each cell is a
 * SortItem that makes its own view and binds its data; the cell's view carries its item as tag.
 * refresh() binds every item again with its current position, so a position-dependent look (the
 * first cell being the main one) follows the new order.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SortLayout extends ViewGroup {

    private static final int COLUMN_COUNT = 3;

    /**
     * Chooses items for findItems.
     */
    public interface SortFilter {
        boolean accept(Object item);
    }

    /**
     * One cell: it makes its view once, then binds the data at a position on every refresh.
     */
    public abstract static class SortItem<T> {
        protected final Context context;
        protected T item;
        public T data;
        public View view;

        public SortItem(Context context, T item) {
            this.context = context;
            this.item = item;
            this.data = item;
        }

        public abstract View createView();

        @SuppressWarnings("unchecked")
        public void bindItem(View targetView, View capturedView, int position, Object object) {
            this.item = (T) object;
            this.data = (T) object;
        }

        public abstract boolean hasImage();

        /**
         * An item is occupied when it shows content; empty cells are the ones new content fills.
         */
        public boolean isOccupied() {
            return hasImage();
        }

        public void hideDeleteButton() {
        }

        public void updateButtons(int position) {
        }

        public void hideContent() {
        }
    }

    private View draggedView;

    public SortLayout(Context context) {
        super(context);
    }

    public SortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItem(final SortItem item) {
        View view = item.createView();
        item.view = view;
        view.setTag(item);
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only cells with content can be moved.
                if (!item.isOccupied()) {
                    return false;
                }
                draggedView = v;
                item.hideDeleteButton();
                v.setAlpha(0.5f);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        addView(view);
        item.bindItem(view, null, indexOfChild(view), item.item);
    }

    /**
     * Binds every item again at its current place in the grid.
     */
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof SortItem) {
                SortItem item = (SortItem) tag;
                item.bindItem(child, null, i, item.item);
                item.updateButtons(i);
            }
        }
        requestLayout();
    }

    public List<SortItem> findItems(SortFilter filter) {
        List<SortItem> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof SortItem && filter.accept(tag)) {
                result.add((SortItem) tag);
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return draggedView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int target = cellAt(event.getX(), event.getY());
                int from = indexOfChild(draggedView);
                // Dropping on an empty cell is not allowed: content stays ahead of empty cells.
                if (target >= 0 && target != from && isOccupiedAt(target)) {
                    removeViewInLayout(draggedView);
                    addViewInLayout(draggedView, target, draggedView.getLayoutParams(), true);
                    requestLayout();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedView.setAlpha(1f);
                draggedView = null;
                refresh();
                return true;
            default:
                return true;
        }
    }

    private boolean isOccupiedAt(int index) {
        Object tag = getChildAt(index).getTag();
        return tag instanceof SortItem && ((SortItem) tag).isOccupied();
    }

    private int cellAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int rows = (getChildCount() + COLUMN_COUNT - 1) / COLUMN_COUNT;
        setMeasuredDimension(width, rows * cell + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMN_COUNT) * cell;
            int top = getPaddingTop() + (i / COLUMN_COUNT) * cell;
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
