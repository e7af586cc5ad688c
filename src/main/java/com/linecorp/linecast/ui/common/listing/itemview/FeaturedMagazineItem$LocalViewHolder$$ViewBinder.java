/*
 * ButterKnife binder that fills the pager and indicator fields of
 * FeaturedMagazineItem.LocalViewHolder from the row layout and clears them on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.ContinuousLinePageIndicator;
import com.linecorp.linecast.widget.AnimatedLoopViewPager;
import com.linecorp.live.R;

public class FeaturedMagazineItem$LocalViewHolder$$ViewBinder<T extends com.linecorp.linecast.ui.common.listing.itemview.FeaturedMagazineItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the quoted field name in its message if the layout lacks the
        // id, rather than leaving the field null.
        target.pager = (AnimatedLoopViewPager)finder.castView((View)finder.findRequiredView(source, R.id.pager, "field 'pager'"), R.id.pager, "field 'pager'");
        target.indicator = (ContinuousLinePageIndicator)finder.castView((View)finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'"), R.id.pager_indicator, "field 'indicator'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the holder's references to the views once it is unbound.
        target.pager = null;
        target.indicator = null;
    }
}
