/*
 * Wires the check-in row holder's name text and icon image to views looked up by id in the given
 * source, and clears both fields again on unbind.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserInfoListCheckInItem$LocalViewHolder$$ViewBinder<T extends UserInfoListCheckInItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent and puts the quoted field description in its
    // message, so the layout must contain both item_name and user_item_icon.
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemName'");
    target.itemName = finder.castView(view, R.id.item_name, "field 'itemName'");
    view = finder.findRequiredView(source, R.id.user_item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.user_item_icon, "field 'itemIcon'");
  }

  @Override public void unbind(T target) {
    target.itemName = null;
    target.itemIcon = null;
  }
}
