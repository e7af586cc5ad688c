/*
 * Binds four required views from the inflated layout to the fragment's package-private fields, and
 * clears them again on unbind. bind finds each id with findRequiredView and then casts it to the
 * field's widget type, so a missing id or a view of the wrong class fails while binding.
 */
package com.linecorp.linecast.ui.search;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

public class SearchResultsFragment$$ViewBinder<T extends SearchResultsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.root, "field 'root'");
        target.root = (LinearLayout) finder.castView(view, R.id.root, "field 'root'");
        view = (View) finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
        target.contentView = (LinearLayout) finder.castView(view, R.id.content_view, "field 'contentView'");
        view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = (RtlViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabLayout'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the four fields set in bind, so the fragment keeps no view references once
        // its view is gone.
        target.root = null;
        target.contentView = null;
        target.viewPager = null;
        target.tabLayout = null;
    }
}
