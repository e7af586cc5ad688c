/*
 * Fills and clears the two view fields of TopOneActiveUserMessageViewHolder for ButterKnife. bind
 * requires top_one_msg1_view and user_icon_view under the source and casts them to the fields'
 * TextView and ImageView types. unbind nulls both fields.
 */
package com.linecorp.linecast.p7chat.viewholders;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class TopOneActiveUserMessageViewHolder$$ViewBinder<T extends TopOneActiveUserMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.message1View = finder.castView(finder.findRequiredView(source, R.id.top_one_msg1_view, "field 'message1View'"), R.id.top_one_msg1_view, "field 'message1View'");
    target.userIconView = finder.castView(finder.findRequiredView(source, R.id.user_icon_view, "field 'userIconView'"), R.id.user_icon_view, "field 'userIconView'");
  }

  @Override public void unbind(T target) {
    target.message1View = null;
    target.userIconView = null;
  }
}
