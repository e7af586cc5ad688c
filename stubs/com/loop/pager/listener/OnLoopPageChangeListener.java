/*
 * Stand-in for the page listener of the looping pager library behind com.pager.widget.LoopPager
 * (served by no registry). onStreamPageSelected gets the pager's inner position (the key fragment
 * adapters use) and the adapter position; onPagePositionChanged gets the adapter position.
 */
package com.loop.pager.listener;

public interface OnLoopPageChangeListener {
    void onPagePositionChanged(int pagePosition);

    void onStreamPageSelected(int pagePosition, int position);
}
