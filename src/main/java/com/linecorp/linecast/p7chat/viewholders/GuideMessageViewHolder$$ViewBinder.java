/*
 * Looks up the guide row's icon and message views by id and stores them on the holder. The icon id
 * comes from androidx.media.R and the message id from com.linecorp.live.R, and unbind clears both
 * fields.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import butterknife.ButterKnife;

public class GuideMessageViewHolder$$ViewBinder<T extends GuideMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is missing, and castView converts each
    // found view to its field's type.
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, com.linecorp.live.R.id.message, "field 'message'");
    target.message = finder.castView(view, com.linecorp.live.R.id.message, "field 'message'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.message = null;
  }
}
