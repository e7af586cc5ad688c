/*
 * Draws a divider under every attached child of a RecyclerView and reserves vertical space for it
 * through item offsets. The divider spans the parent's width inside its padding. firstDivider only
 * changes the space reserved under the first item; drawing always uses divider.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.util.ViewUtils;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    public Drawable firstDivider;
    private Drawable divider;

    public ListDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int leftBound, rightBound;

        // In right-to-left layout on API 17 and later, start and end padding give the bounds;
        // otherwise left and right padding are used.
        if (ViewUtils.isLayoutRtl(parent) && Build.VERSION.SDK_INT >= 17) {
            leftBound = parent.getPaddingEnd();
            rightBound = parent.getWidth() - parent.getPaddingStart();
        } else {
            leftBound = parent.getPaddingLeft();
            rightBound = parent.getWidth() - parent.getPaddingRight();
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider begins below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(leftBound, top, rightBound, bottom);
            divider.draw(c);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is an adapter position, and it is compared below with the number of items in
        // the adapter. The last item in the adapter gets no bottom space.
        final int itemCount = parent.getChildAdapterPosition(view);
        final int listSize = state.getItemCount();
        if (firstDivider != null && itemCount == 0) {
            outRect.set(0, 0, 0, firstDivider.getIntrinsicHeight());
        } else if (itemCount == (listSize - 1)) {
            // Do nothing
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
