/*
 * Finds the name, icon and status views of a VIP row's holder by resource id and nulls them on
 * unbind.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserInfoListVipItem$LocalViewHolder$$ViewBinder<T extends UserInfoListVipItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, naming the quoted field.
    // castView casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemName'");
    target.itemName = finder.castView(view, R.id.item_name, "field 'itemName'");
    view = finder.findRequiredView(source, R.id.user_item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.user_item_icon, "field 'itemIcon'");
    view = finder.findRequiredView(source, R.id.vip_states, "field 'vipStates'");
    target.vipStates = finder.castView(view, R.id.vip_states, "field 'vipStates'");
  }

  /**
   * Clears the same three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.itemName = null;
    target.itemIcon = null;
    target.vipStates = null;
  }
}
