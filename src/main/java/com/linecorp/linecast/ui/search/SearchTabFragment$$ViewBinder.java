/*
 * Binds SearchTabFragment's app bar and search box after the ItemLoadFragment bindings: bind looks
 * up each view by ID as a required view and casts it to the field's type. unbind clears both
 * fields after the parent's unbind, so neither view is held once the layout is gone.
 */
package com.linecorp.linecast.ui.search;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class SearchTabFragment$$ViewBinder<T extends SearchTabFragment> extends ItemLoadFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        target.appbar = (AppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appbar, "field 'appbar'"), R.id.appbar, "field 'appbar'");
        target.searchEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText'"), R.id.search_edit_text, "field 'searchEditText'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.appbar = null;
        target.searchEditText = null;
    }
}
