/*
 * Looks up the background and message views in the item view by id and stores them on the holder.
 * The message view is cast to TextView, and unbind clears both references.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class HeartMessageViewHolder$$ViewBinder<T extends HeartMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is missing, and the quoted field text
    // becomes part of that error message.
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.message = null;
  }
}
