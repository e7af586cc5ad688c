/*
 * Copies the view pager and page indicator from an inflated layout into the fields of a basic gift
 * list fragment, and clears both fields again on unbind so the fragment no longer holds the views.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class GiftBasicItemListFragment$$ViewBinder<T extends GiftBasicItemListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the layout lacks that id.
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
