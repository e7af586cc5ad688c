/*
 * Looks up the background view and the message TextView by id into the holder's fields, and unbind
 * sets both to null. findRequiredView fails if the inflated layout lacks either id, so both must
 * be present.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PremiumGiftMessageViewHolder$$ViewBinder<T extends PremiumGiftMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
  }

  @Override
  public void unbind(final T target) {
    target.background = null;
    target.message = null;
  }
}
