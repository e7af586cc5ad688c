/*
 * Acts as a one-shot pager listener. On the first onPageScrolled call it unregisters itself, then
 * scrolls the category tab strip so that the tab at the scrolled position sits at its left edge.
 */
package com.linecorp.linecast.category;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.linecorp.linecast.log.AppLogger;

final class PageScrollSyncListener implements ViewPager.OnPageChangeListener {
    final CategoryFragment fragment;

    PageScrollSyncListener(CategoryFragment categoryFragment) {
        this.fragment = categoryFragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.fragment.categoryViewPager != null) {
            this.fragment.categoryViewPager.removeOnPageChangeListener(this);
        }
        if (this.fragment.contentTabLayout != null && this.fragment.contentTabLayout.getChildCount() > 0) {
            // The TabLayout's first child is the strip that holds one view per tab. That tab's
            // getLeft is the x offset to scroll to, so a tab at left 420px scrolls the layout to
            // x=420 with y unchanged.
            ViewGroup viewGroup = (ViewGroup) this.fragment.contentTabLayout.getChildAt(0);
            if (position >= 0 && position < viewGroup.getChildCount()) {
                this.fragment.contentTabLayout.scrollTo(viewGroup.getChildAt(position).getLeft(), 0);
            }
            return;
        }
        AppLogger.warn("CategoryFragment", "onPageScrolled contentTabLayout == null  || contentTabLayout.getChildCount() <= 0!!");
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
