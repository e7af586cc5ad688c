/*
 * Stand-in for ViewPagerIndicator's IconPageIndicator (com.viewpagerindicator; the registry serves it
 * only as an apklib built on the support-library ViewPager). A row of one icon per page of the bound
 * ViewPager, taken from its IconPagerAdapter; the icon of the current page is in the selected state,
 * so state-list icons mark it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class IconPageIndicator extends HorizontalScrollView {
    private final LinearLayout iconsLayout;
    private ViewPager viewPager;
    private int selectedIndex;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        addView(iconsLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the icons from the adapter, keeping the selected page when it still exists. */
    public void notifyDataSetChanged() {
        iconsLayout.removeAllViews();
        IconPagerAdapter iconAdapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = iconAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(iconAdapter.getIconResId(i));
            iconsLayout.addView(view);
        }
        if (selectedIndex >= count) {
            selectedIndex = Math.max(count - 1, 0);
        }
        select(viewPager.getCurrentItem());
        requestLayout();
    }

    private void select(int position) {
        selectedIndex = position;
        int count = iconsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = iconsLayout.getChildAt(i);
            boolean selected = i == position;
            child.setSelected(selected);
            if (selected) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }
}
