/*
 * Binds the four view fields of a CategoryFragment to views found by id in the given source, and
 * clears them on unbind. bind must run before any of those fields is read.
 */
package com.linecorp.linecast.category;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CategoryFragment$$ViewBinder<T extends CategoryFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each field is fetched as a required view and then cast to the field's type. The quoted
        // text names the field in the failure message. The tab layout field reads the
        // categoryTabLayout id.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
        target.contentLayout = finder.castView(view, R.id.contentLayout, "field 'contentLayout'");
        view = finder.findRequiredView(source, R.id.categoryTabLayout, "field 'contentTabLayout'");
        target.contentTabLayout = finder.castView(view, R.id.categoryTabLayout, "field 'contentTabLayout'");
        view = finder.findRequiredView(source, R.id.categoryViewPager, "field 'categoryViewPager'");
        target.categoryViewPager = finder.castView(view, R.id.categoryViewPager, "field 'categoryViewPager'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields after unbind makes later view access on the target fail at once
        // rather than touch detached views.
        target.toolbar = null;
        target.contentLayout = null;
        target.contentTabLayout = null;
        target.categoryViewPager = null;
    }
}
