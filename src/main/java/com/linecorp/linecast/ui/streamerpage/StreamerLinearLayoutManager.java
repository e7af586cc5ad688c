package com.linecorp.linecast.ui.streamerpage;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout of the streamer and my pages that also tells how far the list has
 * scrolled, for the toolbar fade.
 */
public class StreamerLinearLayoutManager extends LinearLayoutManager {

    public StreamerLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Pixels the list has scrolled past its top while the first row is on screen. Once the first
     * row has left the screen, its height stands for the offset (scrolled at least that far); 0
     * for an empty list.
     */
    public int getScrollOffset() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = findViewByPosition(0);
        if (first != null) {
            return -getDecoratedTop(first);
        }
        View top = getChildAt(0);
        return top != null ? getDecoratedMeasuredHeight(top) * Math.max(1, findFirstVisibleItemPosition()) : 0;
    }
}
