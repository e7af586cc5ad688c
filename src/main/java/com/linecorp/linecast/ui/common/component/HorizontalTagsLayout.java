/*
 * Lays out visible children in a fixed number of rows, putting each child into whichever row is
 * currently narrowest so that row widths stay balanced. onMeasure fills rowViews, rowWidths and
 * rowHeights, and onLayout reads them back, so each layout depends on the last measure pass. Rows
 * are stacked top to bottom, each as tall as its tallest child including margins, and children are
 * centred vertically in their row. The view's size is the widest row by the sum of row heights,
 * each plus padding, resolved against the parent's spec.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.ViewIds.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTagsLayout extends ViewGroup {
    /**
     * Per-row state indexed 0 to rowCount - 1, allocated once in initAttributes and reused on
     * every pass.
     */
    private List<View>[] rowViews;
    private int[] rowWidths;
    private int[] rowHeights;

    /**
     * Only the styled attribute can change this, and it is fixed once the arrays are built.
     */
    private int rowCount = 1;

    public HorizontalTagsLayout(Context context) {
        this(context, null);
    }

    public HorizontalTagsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalTagsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.HorizontalTagsLayout, defStyleAttr, 0);

        if (array != null) {
            // Only attributes actually set are visited, so an absent row count keeps the default
            // of 1.
            int N = array.getIndexCount();

            for (int i = 0; i < N; i++) {
                int attr = array.getIndex(i);

                switch (attr) {
                    // number of rows
                    case 0:
                        rowCount = array.getInt(attr, 1);
                        break;
                }
            }

            array.recycle();
        }

        rowViews = new List[rowCount];
        rowWidths = new int[rowCount];
        rowHeights = new int[rowCount];

        for (int i = 0; i < rowCount; ++i) {
            rowViews[i] = new ArrayList<View>(2);
            rowWidths[i] = 0;
            rowHeights[i] = 0;
        }
    }

    private final int getRowsHeight() {
        int h = 0;

        for (int i = 0; i < rowCount; i++) {
            h += rowHeights[i];
        }

        return h;
    }

    private final int getMaxRowWidthIndex() {
        int index = 0;

        for (int i = 1; i < rowCount; i++) {
            if (rowWidths[i] > rowWidths[index]) {
                index = i;
            }
        }

        return index;
    }

    private final int getMinRowWidthIndex() {
        int index = 0;

        // On a tie the lower index wins, so the first child always goes to row 0 and equal rows
        // fill in order.
        for (int i = 1; i < rowCount; i++) {
            if (rowWidths[i] < rowWidths[index]) {
                index = i;
            }
        }

        return index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Initialization
        for (int i = 0; i < rowCount; i++) {
            // State from the previous pass is cleared because measure can run several times before
            // a layout.
            rowViews[i].clear();
            rowWidths[i] = 0;
            rowHeights[i] = 0;
        }

        final int N = getChildCount();

        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);

            // GONE론 제거
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Each child is measured against the full parent spec with nothing marked as used, so
            // one child may be as wide as the whole view.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            TagLayoutParams params = (TagLayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            final int w = childWidth + params.leftMargin + params.rightMargin;
            final int h = childHeight + params.topMargin + params.bottomMargin;

            // Greedy placement by width including margins: with two rows and widths 100, 60 and
            // 50, the first goes to row 0 on the tie, the second to row 1, and the third to row 1
            // again (60 < 100), giving rows of 100 and 110.
            int index = getMinRowWidthIndex();

            if (h > rowHeights[index]) {
                rowHeights[index] = h;
            }

            rowWidths[index] += w;
            rowViews[index].add(child);
        }

        int maxIndex = getMaxRowWidthIndex();

        // Only the widest row sets the width; resolveSize caps it under AT_MOST and replaces it
        // under EXACTLY.
        int width = resolveSize(rowWidths[maxIndex] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(getRowsHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();

        final int maxWidthIndex = getMaxRowWidthIndex();

        for (int i = 0; i < rowCount; i++) {
            final List<View> views = rowViews[i];
            final int N = views.size();
            // The direction check needs API 17; older versions always lay out left to right.
            final int layoutStyle = Build.VERSION.SDK_INT >= 17 && getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 1 : 0;

            if (layoutStyle == 1) {
                // RTL Layout style
                x += rowWidths[maxWidthIndex] - rowWidths[i];

                for (int j = N - 1; j >= 0; j--) {
                    View child = views.get(j);
                    TagLayoutParams params = (TagLayoutParams) child.getLayoutParams();

                    // Centres the measured height within the row height; integer division puts any
                    // odd extra pixel below the child.
                    int child_y = (rowHeights[i] - child.getMeasuredHeight()) / 2 + y;

                    // The computed bounds are stored in the child's TagLayoutParams and then
                    // applied.
                    params.left = x + params.leftMargin;
                    params.right = params.left + child.getMeasuredWidth();
                    params.top = child_y;
                    params.bottom = params.top + child.getMeasuredHeight();

                    child.layout(params.left, params.top, params.right, params.bottom);

                    x += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                }

                // x returns to the left padding for the next row, and y moves down by this row's
                // height.
                x = getPaddingLeft();
                y += rowHeights[i];
            } else {
                for (int j = 0; j < N; j++) {
                    View child = views.get(j);
                    TagLayoutParams params = (TagLayoutParams) child.getLayoutParams();

                    int child_y = (rowHeights[i] - child.getMeasuredHeight()) / 2 + y;

                    params.left = x + params.leftMargin;
                    params.right = params.left + child.getMeasuredWidth();
                    params.top = child_y;
                    params.bottom = params.top + child.getMeasuredHeight();

                    child.layout(params.left, params.top, params.right, params.bottom);

                    x += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                }

                x = getPaddingLeft();
                y += rowHeights[i];
            }
        }
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new TagLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new TagLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // onMeasure and onLayout cast every child's params to TagLayoutParams; returning false for
        // other types makes ViewGroup convert them through generateLayoutParams(LayoutParams).
        return p instanceof TagLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new TagLayoutParams(getContext(), attrs);
    }

    public static final class TagLayoutParams extends MarginLayoutParams {
        /**
         * Hold the bounds written in the last onLayout; nothing in this class reads them back.
         */
        public int left;
        public int top;
        public int right;
        public int bottom;

        public TagLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public TagLayoutParams() {
            // Default params wrap content in both directions, with zero margins.
            super(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        }

        public TagLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
