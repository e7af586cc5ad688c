/*
 * Fills and clears the two view fields of StartGuestStreamMessageViewHolder for ButterKnife. bind
 * looks up each id under the source and fails if it is missing; message is also cast to the
 * field's TextView type. unbind nulls both fields so the holder drops its view references.
 */
package com.linecorp.linecast.p7chat.viewholders;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class StartGuestStreamMessageViewHolder$$ViewBinder<T extends StartGuestStreamMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.background = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.message = finder.castView(finder.findRequiredView(source, R.id.message, "field 'message'"), R.id.message, "field 'message'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.message = null;
  }
}
