/*
 * Makes an upward fling in a nested RecyclerView expand the app bar at once when the list already
 * shows its first item, without waiting for the list to settle at the top.
 */
package com.linecorp.linecast.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 스크롤 상단에서 Fling gesture 발생 시 바로 확장시키기 위한 보정 behavior.
 */
public class AppBarFlingBehavior extends AppBarLayout.Behavior {

    public AppBarFlingBehavior() {
        super();
    }

    public AppBarFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        boolean isHandled = false;
        // A negative velocityY means the fling moves content toward the top, and only RecyclerView
        // targets are checked.
        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            if (position == 0 || position == RecyclerView.NO_POSITION) {
                child.setExpanded(true, true);
                isHandled = true;
            }
        }

        // When the expand was triggered here, the fling is reported to super as consumed.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY,
                isHandled || consumed);
    }
}
