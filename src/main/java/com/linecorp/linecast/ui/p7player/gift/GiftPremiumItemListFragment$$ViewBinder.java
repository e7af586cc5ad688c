/*
 * Copies the view pager and page indicator from an inflated layout into the fields of a premium
 * gift list fragment, and nulls both fields on unbind so the fragment stops holding those views.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class GiftPremiumItemListFragment$$ViewBinder<T extends GiftPremiumItemListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout missing either id fails here, with the quoted field name in the message.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.pager_indicator, "field 'indicator'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
  }
}
