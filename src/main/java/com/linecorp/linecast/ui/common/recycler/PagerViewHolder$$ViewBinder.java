/*
 * Fills PagerViewHolder's two fields by looking up R.id.pager and R.id.pager_indicator in the
 * source view and casting them to their field types; unbind sets both back to null.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;
import com.pager.widget.LoopPager;
import com.viewpagerindicator.IconPageIndicator;

public class PagerViewHolder$$ViewBinder<T extends PagerViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the given field description when the id is absent, so both
        // views must exist in the row layout.
        view = (View) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = (LoopPager) finder.castView(view, R.id.pager, "field 'pager'");
        view = (View) finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'");
        target.indicator = (IconPageIndicator) finder.castView(view, R.id.pager_indicator, "field 'indicator'");
    }

    @Override
    public void unbind(T target) {
        target.pager = null;
        target.indicator = null;
    }
}
