/*
 * Binds the four view fields of BillingCoinListActivity from its layout for ButterKnife, and
 * clears them again on unbind.
 */
package com.linecorp.linecast.ui.billing;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BillingCoinListActivity$$ViewBinder<T extends BillingCoinListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Each view is required. A missing id fails with a message naming the field, and castView
    // casts the view to the field's type.
    target.rootView = finder.castView(finder.findRequiredView(source, R.id.root, "field 'rootView'"), R.id.root, "field 'rootView'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.benefitNoti = finder.castView(finder.findRequiredView(source, R.id.benefitNoti, "field 'benefitNoti'"), R.id.benefitNoti, "field 'benefitNoti'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field, so the activity holds no views after ButterKnife.unbind in onDestroy.
    target.rootView = null;
    target.toolbar = null;
    target.recyclerView = null;
    target.benefitNoti = null;
  }
}
