/*
 * Looks up the message TextView by id into the holder's field and nulls it on unbind.
 * findRequiredView fails when the admin-removal layout lacks a view with that id.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RemoveStreamAdminMessageViewHolder$$ViewBinder<T extends RemoveStreamAdminMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
  }

  @Override
  public void unbind(final T target) {
    target.message = null;
  }
}
