/*
 * Finds the four views of a level row's holder by resource id and nulls the same fields again on
 * unbind.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserInfoListLevelItem$LocalViewHolder$$ViewBinder<T extends UserInfoListLevelItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout and names the quoted
    // field in that failure. castView then casts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemName'");
    target.itemName = finder.castView(view, R.id.item_name, "field 'itemName'");
    view = finder.findRequiredView(source, R.id.user_item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.user_item_icon, "field 'itemIcon'");
    view = finder.findRequiredView(source, R.id.item_streamer_level_icon, "field 'itemStreamerLevelIcon'");
    target.itemStreamerLevelIcon = finder.castView(view, R.id.item_streamer_level_icon, "field 'itemStreamerLevelIcon'");
    view = finder.findRequiredView(source, R.id.item_user_level_icon, "field 'itemUserLevelIcon'");
    target.itemUserLevelIcon = finder.castView(view, R.id.item_user_level_icon, "field 'itemUserLevelIcon'");
  }

  /**
   * Clears exactly the fields that bind set, so the holder keeps no view references after release.
   */
  @Override public void unbind(T target) {
    target.itemName = null;
    target.itemIcon = null;
    target.itemStreamerLevelIcon = null;
    target.itemUserLevelIcon = null;
  }
}
