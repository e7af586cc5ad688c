/*
 * Fills and clears the three view fields of UnSupportedMessageViewHolder for ButterKnife.
 * container is cast to LinearLayout, icon to ImageView and message to TextView. icon is looked up
 * by the androidx.media.R.id.icon id, not an app id. A missing view or wrong type fails in bind,
 * and unbind nulls all three fields.
 */
package com.linecorp.linecast.p7chat.viewholders;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UnSupportedMessageViewHolder$$ViewBinder<T extends UnSupportedMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.container = finder.castView(finder.findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'");
    target.icon = finder.castView(finder.findRequiredView(source, androidx.media.R.id.icon, "field 'icon'"), androidx.media.R.id.icon, "field 'icon'");
    target.message = finder.castView(finder.findRequiredView(source, R.id.message, "field 'message'"), R.id.message, "field 'message'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.icon = null;
    target.message = null;
  }
}
