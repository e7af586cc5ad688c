/*
 * Wires the banner row's root view, pager and page indicator by id and nulls them on unbind. The
 * finder fails with the quoted field name when an id is missing.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.imbryk.viewPager.LoopViewPager;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

public class HomeBannersItem$LocalViewHolder$$ViewBinder<T extends HomeBannersItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.root, "field 'root'");
        // root is a plain View, so it needs no cast, while the pager and indicator are cast to
        // their widget types.
        target.root = view;
        view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = finder.castView(view, R.id.pager, "field 'pager'");
        view = finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'");
        target.indicator = finder.castView(view, R.id.pager_indicator, "field 'indicator'");
    }

    @Override public void unbind(T target) {
        target.root = null;
        target.pager = null;
        target.indicator = null;
    }
}
