/*
 * Connects ItemShopFragment's view fields and click handlers to the views of an inflated layout.
 * bind looks up each required view by id, casting where the field has a narrower type, and
 * attaches debouncing click listeners that forward the back icon and inventory view to the
 * target's handlers. unbind clears the view fields so the fragment no longer holds the old views.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.linecast.ui.common.component.CustomTabLayout;
import com.linecorp.live.R;

public class ItemShopFragment$$ViewBinder<T extends com.linecorp.linecast.ui.userpage.shop.ItemShopFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // badgeView is declared as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.badgeView, "field 'badgeView'");
    target.badgeView = view;
    view = finder.findRequiredView(source, R.id.itemPaper, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.itemPaper, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.filterTabLayout, "field 'customTabLayout'");
    target.customTabLayout = finder.castView(view, R.id.filterTabLayout, "field 'customTabLayout'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    // The listeners are not kept in fields, so unbind has nothing to clear for them; the
    // debouncing listener drops repeat clicks that arrive in quick succession.
    view = finder.findRequiredView(source, R.id.backIcon, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.inventoryView, "method 'onClickInventory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInventory(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Runs from ButterKnife.unbind in the fragment's onDestroyView.
    target.toolbar = null;
    target.badgeView = null;
    target.viewPager = null;
    target.customTabLayout = null;
    target.appBarLayout = null;
  }
}
