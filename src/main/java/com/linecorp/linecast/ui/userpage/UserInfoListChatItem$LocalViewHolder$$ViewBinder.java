/*
 * Fills the three view fields of UserInfoListChatItem.LocalViewHolder and clears them again. bind
 * finds item_name, user_item_icon and hint_icon through the finder and casts each into its field,
 * and unbind sets all three back to null.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserInfoListChatItem$LocalViewHolder$$ViewBinder<T extends UserInfoListChatItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_name, "field 'itemName'");
    target.itemName = finder.castView(view, R.id.item_name, "field 'itemName'");
    view = finder.findRequiredView(source, R.id.user_item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.user_item_icon, "field 'itemIcon'");
    // hint_icon is required, so the chat layout must contain it or binding fails with this field
    // named.
    view = finder.findRequiredView(source, R.id.hint_icon, "field 'hintIcon'");
    target.hintIcon = finder.castView(view, R.id.hint_icon, "field 'hintIcon'");
  }

  @Override
  public void unbind(T target) {
    target.itemName = null;
    target.itemIcon = null;
    target.hintIcon = null;
  }
}
