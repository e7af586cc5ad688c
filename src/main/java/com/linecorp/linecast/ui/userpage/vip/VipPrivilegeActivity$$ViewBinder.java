/*
 * Fills VipPrivilegeActivity's seven view fields from its layout by resource id, and wires taps on
 * the buyContainer view to requestSubscribe. unbind clears the fields again but leaves the click
 * listener on the view.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.component.CustomTabLayout;
import com.linecorp.live.R;

public class VipPrivilegeActivity$$ViewBinder<T extends VipPrivilegeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted description when an id is missing, and castView casts
    // to the field's declared type. The layout must therefore contain every id with a matching
    // widget type.
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.tabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
    target.viewPager = finder.castView((View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
    target.bottomContainer = finder.castView((View) finder.findRequiredView(source, R.id.vip_bottom_item_group, "field 'bottomContainer'"), R.id.vip_bottom_item_group, "field 'bottomContainer'");
    target.vipSubscribeButton = finder.castView((View) finder.findRequiredView(source, R.id.item_buy_button, "field 'vipSubscribeButton'"), R.id.item_buy_button, "field 'vipSubscribeButton'");
    target.vipSubscribePrice = finder.castView((View) finder.findRequiredView(source, R.id.item_buy_price, "field 'vipSubscribePrice'"), R.id.item_buy_price, "field 'vipSubscribePrice'");
    // topLine is a plain View, so no cast is needed.
    target.topLine = (View) finder.findRequiredView(source, R.id.view_line, "field 'topLine'");
    View view;
    // The description names the bound method, so a missing buyContainer is reported against
    // requestSubscribe.
    view = (View) finder.findRequiredView(source, R.id.buyContainer, "method 'requestSubscribe'");
    // DebouncingOnClickListener ignores taps that come in quick succession, which limits duplicate
    // subscribe requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestSubscribe();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.bottomContainer = null;
    target.vipSubscribeButton = null;
    target.vipSubscribePrice = null;
    target.topLine = null;
  }
}
