/*
 * Binds the five view fields of MyInventoryFragment from a layout source and clears them again.
 * bind looks up each required view by resource id through the Finder and casts it to the field's
 * type; the quoted string names the field in the Finder's messages. Two ids differ from their
 * field names (filterTabLayout feeds tabLayout, appbar feeds appBarLayout), so a rename must keep
 * id, field and string in step.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

public class MyInventoryFragment$$ViewBinder<T extends MyInventoryFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.equippedRecyclerView, "field 'equippedRecyclerView'");
        target.equippedRecyclerView = finder.castView(view, R.id.equippedRecyclerView, "field 'equippedRecyclerView'");
        view = finder.findRequiredView(source, R.id.filterTabLayout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.filterTabLayout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.unequippedPaper, "field 'unequippedPaper'");
        target.unequippedPaper = finder.castView(view, R.id.unequippedPaper, "field 'unequippedPaper'");
        view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
        target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.equippedRecyclerView = null;
        target.tabLayout = null;
        target.unequippedPaper = null;
        target.appBarLayout = null;
    }
}
