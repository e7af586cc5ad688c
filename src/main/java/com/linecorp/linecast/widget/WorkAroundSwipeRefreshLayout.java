package com.linecorp.linecast.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that shows the refresh indicator when setRefreshing(true) is called before the
 * layout has been measured: SwipeRefreshLayout draws nothing in that case, so the call is repeated
 * once the view is laid out.
 */
public class WorkAroundSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean pendingRefreshing;

    public WorkAroundSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WorkAroundSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        pendingRefreshing = refreshing && getMeasuredWidth() == 0;
        super.setRefreshing(refreshing);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingRefreshing) {
            pendingRefreshing = false;
            super.setRefreshing(false);
            super.setRefreshing(true);
        }
    }
}
