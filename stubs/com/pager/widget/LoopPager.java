/*
 * Stand-in for com.pager.widget.LoopPager (a looping ViewPager library that no registry serves): the
 * looping pager of com.imbryk.viewPager.LoopViewPager plus a listener told of each selected page with
 * both its inner and its adapter position.
 */
package com.pager.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.imbryk.viewPager.LoopViewPager;
import com.loop.pager.listener.OnLoopPageChangeListener;

public class LoopPager extends LoopViewPager {
    private OnLoopPageChangeListener loopListener;

    public LoopPager(Context context) {
        super(context);
    }

    public LoopPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoopPageChageListener(OnLoopPageChangeListener listener) {
        loopListener = listener;
    }

    @Override
    protected void onLoopPageSelected(int innerPosition, int realPosition) {
        if (loopListener != null) {
            loopListener.onPagePositionChanged(realPosition);
            loopListener.onStreamPageSelected(innerPosition, realPosition);
        }
    }
}
