/*
 * Pages a fixed list of prebuilt image views in a ViewPager, adding each view to the container
 * when the pager asks and removing it on destroy. Zoom is reset on a page when it is destroyed and
 * on every page that is not the current one.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class UserPageAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public UserPageAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override public final int getCount() {
        return views.size();
    }

    @Override public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Runs when the pager sets its current page; every other page in the list gets its zoom reset.
     */
    @Override public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        for (int i = 0; i < views.size(); i++) {
            if (i != position) {
                releaseItem(i);
            }
        }
    }

    @Override public final void destroyItem(ViewGroup container, int position, Object object) {
        releaseItem(position);
        container.removeView(views.get(position));
    }

    /**
     * Every view in the list must be a TouchImageView or this cast throws.
     */
    private void releaseItem(int i) {
        TouchImageView view = (TouchImageView) views.get(i);
        if (view != null) {
            view.resetZoom();
        }
    }
}
