/*
 * Wires the star row holder's name text, item icon, hint icon and gem count text to views found by
 * id in the source, and nulls all four on unbind.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserInfoListItemStarItem$LocalViewHolder$$ViewBinder<T extends UserInfoListItemStarItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemName'");
    target.itemName = finder.castView(view, R.id.item_name, "field 'itemName'");
    view = finder.findRequiredView(source, R.id.item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.item_icon, "field 'itemIcon'");
    view = finder.findRequiredView(source, R.id.hint_icon, "field 'hintIcon'");
    target.hintIcon = finder.castView(view, R.id.hint_icon, "field 'hintIcon'");
    // gemCount is the one view this row adds to the other rows' set; its id must be in the layout
    // or binding fails.
    view = finder.findRequiredView(source, R.id.gemCount, "field 'gemCount'");
    target.gemCount = finder.castView(view, R.id.gemCount, "field 'gemCount'");
  }

  @Override public void unbind(T target) {
    target.itemName = null;
    target.itemIcon = null;
    target.hintIcon = null;
    target.gemCount = null;
  }
}
