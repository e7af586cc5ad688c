package com.linecorp.linecast.ui.common.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


/**
 * Draws `divider` (or `headerDivider` under position 0, when set) under every attached child and
 * reserves space for it in the item offsets.
 */
public final class DrawableDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    public Drawable headerDivider;

    public DrawableDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    public final void setHeaderDivider(Drawable headerDivider) {
        this.headerDivider = headerDivider;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left, right;

        // The bounds are absolute, so left and right padding give the horizontal bounds in both
        // directions.
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as its intrinsic
            // height.
            final int top = child.getBottom() + params.bottomMargin;
            // With a header divider, position 0 draws headerDivider; other rows draw `divider`.
            final Drawable d = (headerDivider != null && parent.getChildAdapterPosition(child) == 0)
                    ? headerDivider : divider;
            final int bottom = top + d.getIntrinsicHeight();

            d.setBounds(left, top, right, bottom);
            d.draw(c);
        }
    }


    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // This is the adapter position of the last item, which gets no bottom offset.
        int itemCount = state.getItemCount() - 1;

        // With a header divider, position 0 reserves its height instead of the divider's.
        if (headerDivider != null && position == 0) {
            outRect.set(0, 0, 0, headerDivider.getIntrinsicHeight());
        } else if (!(position == itemCount)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
